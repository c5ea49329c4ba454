package contas_pagar;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import variaveis.Class_Variaveis_Contas_Pagar;

/**
 * Does what a screen of the program does: registers an account payable for supplier 1, paid with a
 * new cheque, and edits it, on the database named in conexao.properties.
 */
public class Exemplo_Contas_Pagar {
    
    public static void main(String[] args) throws SQLException {
        Class_Variaveis_Contas_Pagar.USER_ID = 1;
        Class_Variaveis_Contas_Pagar.FINANCEIRO_LOCAL_ESTOQUE = 1;
        // The program's chart-of-accounts screen listens here; this one only prints what it gets.
        Class_Variaveis_Contas_Pagar.btn_conta_plano_contas.addActionListener(e -> System.out.println(
                "Plano de contas: conta " + Class_Variaveis_Contas_Pagar.conta_id + ", codigo " + Class_Variaveis_Contas_Pagar.cod_plan_contas));
        
        // 16 fields; the last one, blank, says the cheque is new.
        String cheque = "001;237;1234;5;98765;6;A;000123;7;10.12.2026;Joao da Silva;12345678900;MG123;3133334444;Pagamento de material; ";
        boolean salvo = Class_Save_Update_Contas_Pagar.Save_Divida_Pagar(1, "F", "1/1", "Compra de material", "NF-1001",
                Date.valueOf("2027-01-15"), 2.0, 30, 150.00, null, cheque, 3);
        System.out.println("Save_Divida_Pagar: " + salvo);
        
        int id = 0;
        try(Connection conn = Class_Conexao.GetConnection()){
            try(PreparedStatement Pstmt = conn.prepareStatement("select max(CONTA_PAG_ID) from CONTAS_PAGAR")){
                try(ResultSet rs = Pstmt.executeQuery()){
                    if(rs.next()){
                        id = rs.getInt(1);
                    }
                }
            }
        }
        boolean editado = Class_Save_Update_Contas_Pagar.Update_Divida(String.valueOf(id), "Compra de material", "NF-1001",
                "20.01.2027", 2.0, 30, "1/1", 160.00, "S");
        System.out.println("Update_Divida da conta " + id + ": " + editado);
    }
}
