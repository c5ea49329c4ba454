package analise_dados;

import banco_de_dados.Class_Conexao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import variaveis.Class_Variaveis_Contas_Pagar;

/**
 * Stores errors in table ERROS, with the user and the date and time.
 */
public class Class_Save_Erros {
    
    /** Called from error paths, so a failure here is only printed. */
    public static void Save_Erros(String modulo, String classe, String erro) {
        try(Connection conn = Class_Conexao.GetConnection()){
            try(PreparedStatement Pstmt = conn.prepareStatement("insert into ERROS (ERRO_MODULO, ERRO_CLASSE, ERRO_DESCR, ERRO_USER) values(?,?,?,?)")){
                Pstmt.setString(1, modulo);
                Pstmt.setString(2, classe);
                Pstmt.setString(3, erro);
                Pstmt.setInt(4, Class_Variaveis_Contas_Pagar.USER_ID);
                Pstmt.execute();
            }
        } catch (SQLException e) {
            e.printStackTrace(System.err);
        }
    }
}
