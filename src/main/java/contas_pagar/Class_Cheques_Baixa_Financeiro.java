package contas_pagar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes an account payable off with a cheque already registered.
 */
public class Class_Cheques_Baixa_Financeiro {
    
    /**
     * Sets the account's paid value to the cheque's value and its paid date to today, on the
     * caller's connection and so inside its transaction; an SQL error is left to the caller.
     * Returns false, changing nothing, when the cheque does not exist or was already passed on
     * (status 2).
     */
    protected static boolean Baixa_Cheques(Connection conn, Integer conta_id, Integer cheque_id) throws SQLException {
        boolean info = false;
        Double valor = null;
        try(PreparedStatement Pstmt = conn.prepareStatement("select CHEQUE_VALOR, CHEQUE_STATUS from CHEQUES where CHEQUE_ID=?")){
            Pstmt.setInt(1, cheque_id);
            try(ResultSet rs = Pstmt.executeQuery()){
                if(rs.next() && rs.getInt(2) != 2){
                    valor = rs.getDouble(1);
                }
            }
        }
        if(valor != null){
            try(PreparedStatement Pstmt = conn.prepareStatement("update CONTAS_PAGAR set CONTA_PAG_VALOR_PAGO=?, CONTA_PAG_DATA_PAGO=current_date where CONTA_PAG_ID=?")){
                Pstmt.setDouble(1, valor);
                Pstmt.setInt(2, conta_id);
                Pstmt.executeUpdate();
                info = true;
            }
        }
        return info;
    }
}
