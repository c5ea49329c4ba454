/*
 * Records an account payable with an optional cheque against a supplier, customer or carrier,
 * edits an existing account's terms, and starts a chart-of-accounts posting after a save.
 * Save_Divida_Pagar inserts the account and reads back its generated id. It then either inserts a
 * new cheque with a history row, or passes an existing cheque to
 * Class_Cheques_Baixa_Financeiro.Baixa_Cheques and, when that succeeds, relinks the cheque to the
 * account. All of these steps share one connection that is committed at the end. PC_Automatico
 * runs after that commit and passes its data to a button's handler through static fields of
 * Class_Variaveis_Contas_Pagar.
 */
package contas_pagar;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Contas_Pagar;

/**
 * Saves and edits accounts payable and their cheques. Save_Divida_Pagar writes the account and its
 * cheque in one transaction, so a failure part-way through keeps none of them.
 */
public class Class_Save_Update_Contas_Pagar {
    
    /**
     * Returns false only when an SQLException or ParseException is caught. tipo_cliente decides
     * which of the three party columns receives id_devedor, with "F" for supplier, "C" for
     * customer and "T" for carrier. The Integer and Double arguments bound with setInt or
     * setDouble are unboxed, so each of them except compra_id must be non-null.
     */
    protected static boolean Save_Divida_Pagar(Integer id_devedor, String tipo_cliente, String parcela, String motivo, String doc, Date vencimento, Double percentual_juro, Integer dias_juro, Double valor, Integer compra_id, String cheque, Integer id_plan_contas) {
        boolean info = true;
        try {
            // Receives the generated CONTA_PAG_ID, which is then used to link the cheque and as
            // the argument to PC_Automatico.
            Integer id = 0;
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            Calendar c = new GregorianCalendar();
            // Today's date is formatted and then parsed back at the insert, which drops the time
            // of day, so a save at 14:30 stores midnight of the same day.
            String data = df.format(c.getTime());
            
            try(Connection conn = Class_Conexao.GetConnection()){
                // Closing the connection without the commit below rolls everything back.
                conn.setAutoCommit(false);
                try(PreparedStatement Pstmt = conn.prepareStatement("insert into CONTAS_PAGAR (CONTA_PAG_USER,CONTA_PAG_DATA,CONTA_PAG_PARCELA,CONTA_PAG_MOTIVO,CONTA_PAG_DOC,CONTA_PAG_VALOR_INI,CONTA_PAG_VENC,CONTA_PAG_PERC_JURO,CONTA_PAG_DATA_JURO,CONTA_PAG_DIAS_JURO,CONTA_PAG_VALOR_JURO,CONTA_PAG_VALOR,CONTA_PAG_LOC_EST,CONTA_PAG_COMPRA,CONTA_PAG_COD_PLAN_CONTAS, CONTA_PAG_FORNEC_ID, CONTA_PAG_CLIENTE_ID, CONTA_PAG_TRANSP_ID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) returning CONTA_PAG_ID")){
                    Pstmt.setInt(1, Class_Variaveis_Contas_Pagar.USER_ID);
                    Pstmt.setDate(2, new java.sql.Date(df.parse(data).getTime()));
                    Pstmt.setString(3, parcela);
                    Pstmt.setString(4, motivo);
                    Pstmt.setString(5, doc);
                    Pstmt.setDouble(6, valor);
                    Pstmt.setDate(7, vencimento);
                    Pstmt.setDouble(8, percentual_juro);
                    // The due date also serves as the interest start date.
                    Pstmt.setDate(9, vencimento);
                    Pstmt.setInt(10, dias_juro);
                    // A new account starts with no accrued interest, and its current value equals
                    // its initial value.
                    Pstmt.setDouble(11, 0.00);
                    Pstmt.setDouble(12, valor);
                    Pstmt.setInt(13, Class_Variaveis_Contas_Pagar.FINANCEIRO_LOCAL_ESTOQUE);
                    // setInt cannot take null, so a missing purchase is written as SQL NULL.
                    if(compra_id != null){
                        Pstmt.setInt(14, compra_id);
                    }else{
                        Pstmt.setNull(14, Types.INTEGER);
                    }
                    
                    Pstmt.setInt(15, id_plan_contas);
                    
                    switch (tipo_cliente) {
                        case "F":
                            Pstmt.setInt(16, id_devedor);
                            Pstmt.setNull(17, Types.INTEGER);
                            Pstmt.setNull(18, Types.INTEGER);
                            break;
                        case "C":
                            Pstmt.setNull(16, Types.INTEGER);
                            Pstmt.setInt(17, id_devedor);
                            Pstmt.setNull(18, Types.INTEGER);
                            break;
                        case "T":
                            Pstmt.setNull(16, Types.INTEGER);
                            Pstmt.setNull(17, Types.INTEGER);
                            Pstmt.setInt(18, id_devedor);
                            break;
                    }
                    
                    // executeQuery is used instead of executeUpdate because the RETURNING clause
                    // makes the insert return a row holding the new id.
                    ResultSet rs = Pstmt.executeQuery();
                    if(rs.next()){
                        id = rs.getInt(1);
                    }
                }
                // cheque data: 16 fields separated by ';', the last one holding the id of an already registered cheque, if any
                String Cheque[] = cheque.split(";");
                // String.split drops trailing empty fields, so a string whose last field is empty
                // yields 15 parts and no cheque is saved. A new cheque therefore reaches the
                // branch below only when the last field is whitespace, such as a single space. An
                // empty string splits into one part and is skipped as well.
                if(Cheque.length == 16){
                    Integer cheque_id = 0;
                    if(Cheque[15].trim().isEmpty()){
                        try(PreparedStatement Pstmt = conn.prepareStatement("insert into CHEQUES("
                                + "CHEQUE_CLIENTE,"
                                + "CHEQUE_FORNECEDOR,"
                                + "CHEQUE_COMP,"
                                + "CHEQUE_BANCO,"
                                + "CHEQUE_AGENCIA,"
                                + "CHEQUE_C1,"
                                + "CHEQUE_CONTA,"
                                + "CHEQUE_C2,"
                                + "CHEQUE_SERIE,"
                                + "CHEQUE_NUMERO,"
                                + "CHEQUE_C3,"
                                + "CHEQUE_DT_EMISSAO,"
                                + "CHEQUE_DT_PRE_DATADO,"
                                + "CHEQUE_CLIENTE_DESDE,"
                                + "CHEQUE_VALOR,"
                                + "CHEQUE_OPERACAO,"
                                + "CHEQUE_EMISSOR_NOME,"
                                + "CHEQUE_EMISSOR_DOCUMENTO,"
                                + "CHEQUE_EMISSOR_RG,"
                                + "CHEQUE_EMISSOR_FONE,"
                                + "CHEQUE_OBSERVACOES,"
                                + "CHEQUE_CONTA_PAG) "
                                + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) returning CHEQUE_ID")){
                            // CHEQUES has no carrier column: a "T" cheque names no party.
                            if(tipo_cliente.equals("C")){
                                Pstmt.setInt(1, id_devedor);
                                Pstmt.setNull(2, Types.INTEGER);
                            }else if(tipo_cliente.equals("F")){
                                Pstmt.setNull(1, Types.INTEGER);
                                Pstmt.setInt(2, id_devedor);
                            }else{
                                Pstmt.setNull(1, Types.INTEGER);
                                Pstmt.setNull(2, Types.INTEGER);
                            }

                            // Fields 0 to 8 fill the columns from CHEQUE_COMP to CHEQUE_C3, in the
                            // order they are listed in the insert.
                            Pstmt.setString(3, Cheque[0]);
                            Pstmt.setString(4, Cheque[1]);
                            Pstmt.setString(5, Cheque[2]);
                            Pstmt.setString(6, Cheque[3]);
                            Pstmt.setString(7, Cheque[4]);
                            Pstmt.setString(8, Cheque[5]);
                            Pstmt.setString(9, Cheque[6]);
                            Pstmt.setString(10, Cheque[7]);
                            Pstmt.setString(11, Cheque[8]);
                            // Cheque[9] must be in dd.MM.yyyy form. Any parse failure throws a
                            // ParseException, and the uncommitted account is rolled back along
                            // with the cheque. Parsing twice yields midnight of the issue day.
                            Pstmt.setDate(12, new java.sql.Date(df.parse(df.format(df.parse(Cheque[9]))).getTime()));
                            Pstmt.setDate(13, vencimento);
                            Pstmt.setString(14, "");
                            // The cheque takes the account's value and due date, and "P" marks it
                            // as a payment operation.
                            Pstmt.setDouble(15, valor);
                            Pstmt.setString(16, "P");
                            Pstmt.setString(17, Cheque[10].trim());
                            Pstmt.setString(18, Cheque[11].trim());
                            Pstmt.setString(19, Cheque[12].trim());
                            Pstmt.setString(20, Cheque[13].trim());
                            Pstmt.setString(21, Cheque[14].trim());
                            Pstmt.setInt(22, id);

                            ResultSet rs = Pstmt.executeQuery();
                            if(rs.next()){
                                cheque_id = rs.getInt(1);
                            }
                        }

                        // Uses the id returned by the cheque insert, which stays 0 if no row came
                        // back.
                        try(PreparedStatement Pstmt = conn.prepareStatement("insert into CHEQUES_HISTORICO(CHEQUE_ID, CHEQUE_HIST_DESCR, CHEQUE_HIST_USER) values(?,?,?)")){
                            Pstmt.setInt(1, cheque_id);
                            Pstmt.setString(2, "Cheque cadastrado no sistema.");
                            Pstmt.setInt(3, Class_Variaveis_Contas_Pagar.USER_ID);
                            Pstmt.execute();
                        }
                    }else{
                        // A non-numeric id throws NumberFormatException, which the catch below
                        // does not handle. That exception reaches the caller, and the connection
                        // closes without a commit.
                        cheque_id = Integer.parseInt(Cheque[15].trim());
                        // When Baixa_Cheques returns false, the cheque is left unchanged and gets
                        // no history row, but the account is still committed below.
                        if(Class_Cheques_Baixa_Financeiro.Baixa_Cheques(conn, id, cheque_id)){
                            // Status 2 with lembrete "N" marks the cheque as passed on, and
                            // CHEQUE_CONTA_PAG ties it to the new account.
                            try(PreparedStatement Pstmt = conn.prepareStatement("update CHEQUES set CHEQUE_OPERACAO=?, CHEQUE_STATUS=?, CHEQUE_CONTA_PAG=?, CHEQUE_LEMBRETE=? where CHEQUE_ID='" + cheque_id + "'")){
                                Pstmt.setString(1, "P");
                                Pstmt.setInt(2, 2);
                                Pstmt.setInt(3, id);
                                Pstmt.setString(4, "N");
                                Pstmt.executeUpdate();
                            }
                            try(PreparedStatement Pstmt = conn.prepareStatement("insert into CHEQUES_HISTORICO(CHEQUE_ID, CHEQUE_HIST_DESCR, CHEQUE_HIST_USER) values(?,?,?)")){
                                Pstmt.setInt(1, cheque_id);
                                // GetPara opens its own connection, so it sees only committed
                                // data. It reads the party tables, which this transaction does not
                                // write. If no party row is found, the sentence ends right after
                                // "o ".
                                Pstmt.setString(2, "Cheque repassado para o " + GetPara(tipo_cliente, id_devedor));
                                Pstmt.setInt(3, Class_Variaveis_Contas_Pagar.USER_ID);
                                Pstmt.execute();
                            }
                        }
                    }
                }
                // Nothing written in this method persists until this commit.
                conn.commit();
            }
            // Runs only once the account and its cheque are committed. Its return value is ignored:
            // a failure there does not undo them.
            PC_Automatico(id, id_plan_contas);
        } catch (SQLException | ParseException e) {
            // An exception skips both the commit and PC_Automatico, so nothing is saved and no
            // posting is triggered.
            e.printStackTrace(System.err);
            info = false;
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }
    
    /**
     * Rewrites the editable columns of one account and returns true once executeUpdate returns,
     * even if no row matched id. vencimento must be in dd.MM.yyyy form. juros, dias and total are
     * unboxed, so none of them can be null. No transaction is opened, so the connection's
     * auto-commit setting decides when the change persists.
     */
    protected static boolean Update_Divida(String id, String motivo, String documento, String vencimento, Double juros, Integer dias, String parcela, Double total, String lembrete){
        boolean info = false;
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            
            try(Connection conn = Class_Conexao.GetConnection()){
                try(PreparedStatement Pstmt = conn.prepareStatement("update CONTAS_PAGAR set CONTA_PAG_MOTIVO=?, CONTA_PAG_DOC=?, CONTA_PAG_VENC=?, CONTA_PAG_PERC_JURO=?, CONTA_PAG_DIAS_JURO=?, CONTA_PAG_PARCELA=?, CONTA_PAG_VALOR=?, CONTA_PAG_LEMBRETE=? where CONTA_PAG_ID=?")){
                    Pstmt.setString(1, motivo);
                    Pstmt.setString(2, documento);
                    // A bad date throws before the update runs, so nothing changes and false is
                    // returned.
                    Pstmt.setDate(3, new java.sql.Date(df.parse(vencimento).getTime()));
                    Pstmt.setDouble(4, juros);
                    Pstmt.setInt(5, dias);
                    Pstmt.setString(6, parcela);
                    Pstmt.setDouble(7, total);
                    Pstmt.setString(8, lembrete);
                    Pstmt.setString(9, id);
                    Pstmt.executeUpdate();
                    info = true;
                }
            }
        } catch (SQLException | ParseException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }
    
    /**
     * Returns "" when no row is found. "T" is looked up among carriers and any other type than "C"
     * among suppliers. A null name throws on toUpperCase.
     */
    private static String GetPara(String tipo, Integer id){
        String info = "";
        try {
            String sql = "";
            // Only the carrier query binds the id as a parameter. The other two queries already
            // contain it, so no parameter is set for them below.
            if(tipo.equals("C")){
                sql = "select CLIENTE_NOME from CLIENTES where CLIENTE_ID='" + id + "'";
            }else if(tipo.equals("T")){
                sql = "select TRANSPORTADORA_NOME from TRANSPORTADORAS where TRANSPORTADORA_ID=?";
            }else{
                sql = "select FORNECEDOR_NOME from FORNECEDORES where FORNECEDOR_ID='" + id + "'";
            }
            
            try(Connection conn = Class_Conexao.GetConnection()){
                try(PreparedStatement Pstmt = conn.prepareStatement(sql)){
                    if(tipo.equals("T")){
                        Pstmt.setInt(1, id);
                    }
                    try(ResultSet rs = Pstmt.executeQuery()){
                        if(rs.next()){
                            if(tipo.equals("C")){
                                // The prefix word becomes the tail of the cheque history sentence,
                                // for example "cliente " followed by the upper-cased name.
                                info = "cliente " + rs.getString(1).toUpperCase();
                            }else if(tipo.equals("T")){
                                info = "transportador " + rs.getString(1).toUpperCase();
                            }else{
                                info = "fornecedor " + rs.getString(1).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null, e.toString());
        }
        return info;
    }
    
    /**
     * Reads only the first row of PC_LANC_FINANCEIRO. The posting is triggered only when
     * LANC_PAG_SAIDA in that row is non-null and cod_plan_contas is above zero. Otherwise the
     * method returns true without doing anything.
     */
    private static boolean PC_Automatico(Integer conta_id, Integer cod_plan_contas){
        boolean info = true;
        try {
            try(Connection conn = Class_Conexao.GetConnection()){
                try(PreparedStatement Pstmt = conn.prepareStatement("select LANC_PAG_SAIDA from PC_LANC_FINANCEIRO")){
                    try(ResultSet rs = Pstmt.executeQuery()){
                        if(rs.next()){
                            if(rs.getString(1) != null){
                                if(cod_plan_contas > 0){
                                    // These fields must be set before doClick, because the
                                    // button's action handler runs synchronously on this thread
                                    // and reads them from there.
                                    Class_Variaveis_Contas_Pagar.conta_id = conta_id;
                                    Class_Variaveis_Contas_Pagar.cod_plan_contas = cod_plan_contas;
                                    Class_Variaveis_Contas_Pagar.btn_conta_plano_contas.doClick();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The catch takes any Exception, including a NullPointerException from a null
            // cod_plan_contas or one thrown inside the button's handler. The error is logged and
            // shown, but the caller ignores the returned false.
            info = false;
            e.printStackTrace(System.err);
            Class_Save_Erros.Save_Erros("CONTAS A PAGAR", "Class_Save_Update_Contas_Pagar", e.toString());
            IbrOptionpane.Show(null, "PC_Automatico error :" + e.toString());
        }
        return info;
    }
}
