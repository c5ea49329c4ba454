/*
 * Integration tests of Class_Save_Update_Contas_Pagar against the database named in
 * conexao.properties. Each test writes rows through Save_Divida_Pagar or Update_Divida and reads
 * them back with linha, comparing every column as text. Each test account gets a unique motive
 * from motivo(), and conta uses that motive to find the account's id. Error paths open a modal
 * JOptionPane, which blocks the caller, so fecharDialogo must be started before such a call. Tests
 * that set the PC_LANC_FINANCEIRO flag or add a listener to the chart-of-accounts button undo both
 * in finally.
 */
package contas_pagar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import banco_de_dados.Class_Conexao;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_Contas_Pagar;

class Class_Save_Update_Contas_PagarTest {
    
    /**
     * Sixteen semicolon-separated fields. salvaChequeNovoComHistorico expects them stored in
     * order, with the tenth read day first (2026-12-10), "obs" as the observations and the blank
     * last field making a new cheque.
     */
    static final String CHEQUE = "001;237;1234;5;98765;6;A;000123;7;10.12.2026;Joao da Silva;12345678900;MG123;3133334444;obs; ";
    
    @BeforeAll
    static void usuario() {
        // The tests expect user 7 in the account, cheque-history and ERROS rows, and location 3 in
        // CONTA_PAG_LOC_EST.
        Class_Variaveis_Contas_Pagar.USER_ID = 7;
        Class_Variaveis_Contas_Pagar.FINANCEIRO_LOCAL_ESTOQUE = 3;
    }
    
    /** Closes the next message dialog that opens and gives its text (null when none opens in 10 s). */
    static CompletableFuture<String> fecharDialogo() {
        CompletableFuture<String> texto = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            // Up to 200 polls 50 ms apart, giving 10 s, stopping as soon as a dialog has been
            // read.
            for (int i = 0; i < 200 && !texto.isDone(); i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing()) {
                        // Takes the message from the JOptionPane at index 0 of the dialog's
                        // content pane.
                        texto.complete(String.valueOf(((JOptionPane) d.getContentPane().getComponent(0)).getMessage()));
                        // Disposed on the event thread; closing the modal dialog lets the blocked
                        // save or update return.
                        SwingUtilities.invokeLater(d::dispose);
                    }
                }
                // An interrupt ends the thread with the future still open, so texto then fails
                // with a timeout.
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
            // Ignored when a dialog was already read.
            texto.complete(null);
        });
        // A daemon thread, so it cannot keep the JVM running after the tests.
        t.setDaemon(true);
        t.start();
        return texto;
    }
    
    static String texto(CompletableFuture<String> dialogo) throws Exception {
        // Waits 15 s, longer than the 10 s of polling, so a missing dialog normally yields null
        // rather than a timeout.
        return dialogo.get(15, TimeUnit.SECONDS);
    }
    
    /** The first row that the query finds, each value as text ("null" for NULL); empty when none. */
    static List<String> linha(String sql, Object... valores) throws SQLException {
        List<String> l = new ArrayList<>();
        try (Connection conn = Class_Conexao.GetConnection(); PreparedStatement p = conn.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                p.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = p.executeQuery()) {
                if (rs.next()) {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        // String.valueOf turns NULL into "null", so expected lists carry "null"
                        // and the column's scale, as in "150.00" and "2.5000".
                        l.add(String.valueOf(rs.getObject(i)));
                    }
                }
            }
        }
        return l;
    }
    
    /**
     * Fixed parcel "1/2", document NF-9, due date 2027-01-15, rate 2.5, 30 days and value 150.0;
     * the last argument is the chart-of-accounts code.
     */
    static boolean salvar(Integer devedor, String tipo, String motivo, String cheque, int plano) {
        return Class_Save_Update_Contas_Pagar.Save_Divida_Pagar(devedor, tipo, "1/2", motivo, "NF-9", Date.valueOf("2027-01-15"), 2.5, 30, 150.0, null, cheque, plano);
    }
    
    static String conta(String motivo) throws SQLException {
        // get(0) throws when no account has the motive.
        return linha("select CONTA_PAG_ID from CONTAS_PAGAR where CONTA_PAG_MOTIVO=?", motivo).get(0);
    }
    
    static String motivo() {
        // nanoTime makes the motives of one run differ, so a lookup by motive finds this test's
        // row.
        return "teste " + System.nanoTime();
    }
    
    static String novoCheque() throws SQLException {
        String motivo = motivo();
        // Saves a supplier account with a new cheque; the cheque is found through its
        // CHEQUE_CONTA_PAG link.
        assertTrue(salvar(1, "F", motivo, CHEQUE, 0));
        return linha("select CHEQUE_ID from CHEQUES where CHEQUE_CONTA_PAG=?", Integer.valueOf(conta(motivo))).get(0);
    }
    
    static String hoje() {
        // ISO text, matching how the database prints a date column set to the current date.
        return LocalDate.now().toString();
    }
    
    @Test
    void salvaContaSemChequeNaColunaDoTipo() throws Exception {
        // Each case gives a type code and the expected supplier, client and carrier columns:
        // debtor 5 lands only in the column of its type.
        for (String[] caso : new String[][]{{"F", "5", "null", "null"}, {"C", "null", "5", "null"}, {"T", "null", "null", "5"}}) {
            String motivo = motivo();
            assertTrue(salvar(5, caso[0], motivo, "", 0));
            // The interest date is expected to equal the due date, the interest value 0.00, the
            // value the initial 150.00, the purchase NULL and the plan code 0.
            assertEquals(List.of("7", hoje(), "1/2", "NF-9", "150.00", "2027-01-15", "2.5000", "2027-01-15", "30", "0.00", "150.00", "3", "null", "0", caso[1], caso[2], caso[3]),
                    linha("select CONTA_PAG_USER, CONTA_PAG_DATA, CONTA_PAG_PARCELA, CONTA_PAG_DOC, CONTA_PAG_VALOR_INI, CONTA_PAG_VENC, CONTA_PAG_PERC_JURO, CONTA_PAG_DATA_JURO, CONTA_PAG_DIAS_JURO, CONTA_PAG_VALOR_JURO, CONTA_PAG_VALOR, CONTA_PAG_LOC_EST, CONTA_PAG_COMPRA, CONTA_PAG_COD_PLAN_CONTAS, CONTA_PAG_FORNEC_ID, CONTA_PAG_CLIENTE_ID, CONTA_PAG_TRANSP_ID from CONTAS_PAGAR where CONTA_PAG_MOTIVO=?", motivo));
        }
    }
    
    @Test
    void salvaChequeNovoComHistorico() throws Exception {
        String motivo = motivo();
        assertTrue(salvar(4, "F", motivo, CHEQUE, 0));
        Integer id = Integer.valueOf(conta(motivo));
        List<String> cheque = linha("select CHEQUE_CLIENTE, CHEQUE_FORNECEDOR, CHEQUE_COMP, CHEQUE_BANCO, CHEQUE_AGENCIA, CHEQUE_C1, CHEQUE_CONTA, CHEQUE_C2, CHEQUE_SERIE, CHEQUE_NUMERO, CHEQUE_C3, CHEQUE_DT_EMISSAO, CHEQUE_DT_PRE_DATADO, CHEQUE_VALOR, CHEQUE_OPERACAO, CHEQUE_EMISSOR_NOME, CHEQUE_EMISSOR_DOCUMENTO, CHEQUE_EMISSOR_RG, CHEQUE_EMISSOR_FONE, CHEQUE_OBSERVACOES, CHEQUE_ID from CHEQUES where CHEQUE_CONTA_PAG=?", id);
        // Debtor 4 of type F goes to CHEQUE_FORNECEDOR. The pre-dated date and value are expected
        // to come from the account's due date and value, with operation P.
        assertEquals(List.of("null", "4", "001", "237", "1234", "5", "98765", "6", "A", "000123", "7", "2026-12-10", "2027-01-15", "150.00", "P", "Joao da Silva", "12345678900", "MG123", "3133334444", "obs"), cheque.subList(0, 20));
        assertEquals(List.of("Cheque cadastrado no sistema.", "7"),
                linha("select CHEQUE_HIST_DESCR, CHEQUE_HIST_USER from CHEQUES_HISTORICO where CHEQUE_ID=?", Integer.valueOf(cheque.get(20))));
        motivo = motivo();
        // With type T the cheque is expected to name neither a client nor a supplier.
        assertTrue(salvar(4, "T", motivo, CHEQUE, 0));
        assertEquals(List.of("null", "null"), linha("select CHEQUE_CLIENTE, CHEQUE_FORNECEDOR from CHEQUES where CHEQUE_CONTA_PAG=?", Integer.valueOf(conta(motivo))));
    }
    
    @Test
    void repassaChequeCadastradoComBaixa() throws Exception {
        // New supplier, client and carrier rows. The expected history text carries each inserted
        // name in upper case.
        String fornecedor = linha("insert into FORNECEDORES (FORNECEDOR_NOME) values ('Casa do Parafuso') returning FORNECEDOR_ID").get(0);
        String cliente = linha("insert into CLIENTES (CLIENTE_NOME) values ('Maria Souza') returning CLIENTE_ID").get(0);
        String transportadora = linha("insert into TRANSPORTADORAS (TRANSPORTADORA_NOME) values ('Rapido Sul') returning TRANSPORTADORA_ID").get(0);
        for (String[] caso : new String[][]{{"F", fornecedor, "fornecedor CASA DO PARAFUSO"}, {"C", cliente, "cliente MARIA SOUZA"}, {"T", transportadora, "transportador RAPIDO SUL"}}) {
            Integer cheque = Integer.valueOf(novoCheque());
            String motivo = motivo();
            assertTrue(Class_Save_Update_Contas_Pagar.Save_Divida_Pagar(Integer.valueOf(caso[1]), caso[0], "1/1", motivo, "NF-10", Date.valueOf("2027-02-01"), 0.0, 0, 99.0, null,
                    "001;237;1234;5;98765;6;A;000123;7;10.12.2026;;;;;;" + cheque, 0));
            String id = conta(motivo);
            // Paid value 150.00 is the cheque's value, not the account's 99.0, and the paid date
            // is today, as Baixa_Cheques sets them.
            assertEquals(List.of("150.00", hoje()), linha("select CONTA_PAG_VALOR_PAGO, CONTA_PAG_DATA_PAGO from CONTAS_PAGAR where CONTA_PAG_ID=?", Integer.valueOf(id)));
            // The passed-on cheque gets status 2, a link to the new account and reminder N.
            assertEquals(List.of("P", "2", id, "N"), linha("select CHEQUE_OPERACAO, CHEQUE_STATUS, CHEQUE_CONTA_PAG, CHEQUE_LEMBRETE from CHEQUES where CHEQUE_ID=?", cheque));
            // Descending history id makes the first row the newest line.
            assertEquals(List.of("Cheque repassado para o " + caso[2]),
                    linha("select CHEQUE_HIST_DESCR from CHEQUES_HISTORICO where CHEQUE_ID=? order by CHEQUE_HIST_ID desc", cheque));
        }
    }
    
    @Test
    void baixaRecusaChequeRepassadoOuDesconhecido() throws Exception {
        Integer cheque = Integer.valueOf(novoCheque());
        // Status 2 marks the cheque as already passed on. Link -1 lets the end of the test see
        // whether the link was changed.
        linha("update CHEQUES set CHEQUE_STATUS=2, CHEQUE_CONTA_PAG=-1 where CHEQUE_ID=? returning CHEQUE_ID", cheque);
        // A passed-on cheque that has its one registration history line, and an id taken as
        // absent, which has none.
        for (Object[] caso : new Object[][]{{cheque, "1"}, {Integer.MAX_VALUE, "0"}}) {
            String motivo = motivo();
            // The save still succeeds, but the account stays unpaid because Baixa_Cheques refuses
            // both cheques.
            assertTrue(salvar(1, "F", motivo, "1;2;3;4;5;6;7;8;9;10.12.2026;;;;;;" + caso[0], 0));
            assertEquals(List.of("null", "null"), linha("select CONTA_PAG_VALOR_PAGO, CONTA_PAG_DATA_PAGO from CONTAS_PAGAR where CONTA_PAG_MOTIVO=?", motivo));
            // No history line is added for either cheque.
            assertEquals(List.of(caso[1]), linha("select count(*) from CHEQUES_HISTORICO where CHEQUE_ID=?", caso[0]));
        }
        assertEquals(List.of("-1"), linha("select CHEQUE_CONTA_PAG from CHEQUES where CHEQUE_ID=?", cheque));
    }
    
    @Test
    void lancamentoAutomaticoDoPlanoDeContas() throws Exception {
        List<String> recebidos = new ArrayList<>();
        ActionListener ouvinte = e -> recebidos.add(Class_Variaveis_Contas_Pagar.conta_id + "/" + Class_Variaveis_Contas_Pagar.cod_plan_contas);
        Class_Variaveis_Contas_Pagar.btn_conta_plano_contas.addActionListener(ouvinte);
        try {
            // Sets the automatic-entry flag on every PC_LANC_FINANCEIRO row.
            linha("update PC_LANC_FINANCEIRO set LANC_PAG_SAIDA = 1 returning LANC_PAG_SAIDA");
            String motivo = motivo();
            // The only save that should fire the button: flag set and code 12.
            assertTrue(salvar(1, "F", motivo, "", 12));
            // Code 0 fires nothing even with the flag set.
            assertTrue(salvar(1, "F", motivo(), "", 0));
            String falho = motivo();
            CompletableFuture<String> dialogo = fecharDialogo();
            // Slashes make the emission date unparseable, so the save fails, shows a
            // ParseException and keeps no account row.
            assertFalse(salvar(1, "F", falho, CHEQUE.replace("10.12.2026", "10/12/2026"), 12));
            assertTrue(texto(dialogo).startsWith("java.text.ParseException"));
            assertEquals(List.of(), linha("select CONTA_PAG_ID from CONTAS_PAGAR where CONTA_PAG_MOTIVO=?", falho));
            linha("update PC_LANC_FINANCEIRO set LANC_PAG_SAIDA = NULL returning LANC_PAG_SAIDA");
            // With the flag NULL, code 12 fires nothing.
            assertTrue(salvar(1, "F", motivo(), "", 12));
            // Hence exactly one entry, the first account with code 12.
            assertEquals(List.of(conta(motivo) + "/12"), recebidos);
        } finally {
            Class_Variaveis_Contas_Pagar.btn_conta_plano_contas.removeActionListener(ouvinte);
            // Restored even on failure so that other tests save without automatic entries.
            linha("update PC_LANC_FINANCEIRO set LANC_PAG_SAIDA = NULL returning LANC_PAG_SAIDA");
        }
    }
    
    @Test
    void falhaDoPlanoDeContasFicaEmErrosEChequeSegue() throws Exception {
        // A listener that throws stands for a failing chart-of-accounts entry.
        ActionListener ouvinte = e -> { throw new IllegalStateException("plano fechado"); };
        Class_Variaveis_Contas_Pagar.btn_conta_plano_contas.addActionListener(ouvinte);
        try {
            linha("update PC_LANC_FINANCEIRO set LANC_PAG_SAIDA = 1 returning LANC_PAG_SAIDA");
            String motivo = motivo();
            CompletableFuture<String> dialogo = fecharDialogo();
            // The save still returns true although the entry failed.
            assertTrue(salvar(1, "F", motivo, CHEQUE, 12));
            assertEquals("PC_Automatico error :java.lang.IllegalStateException: plano fechado", texto(dialogo));
            // ERROS keeps module, class and user. Newest first, because the same description
            // repeats across runs.
            assertEquals(List.of("CONTAS A PAGAR", "Class_Save_Update_Contas_Pagar", "7"),
                    linha("select ERRO_MODULO, ERRO_CLASSE, ERRO_USER from ERROS where ERRO_DESCR=? order by ERRO_ID desc", "java.lang.IllegalStateException: plano fechado"));
            // The cheque is stored despite the failed entry.
            assertEquals(List.of("P"), linha("select CHEQUE_OPERACAO from CHEQUES where CHEQUE_CONTA_PAG=?", Integer.valueOf(conta(motivo))));
        } finally {
            Class_Variaveis_Contas_Pagar.btn_conta_plano_contas.removeActionListener(ouvinte);
            linha("update PC_LANC_FINANCEIRO set LANC_PAG_SAIDA = NULL returning LANC_PAG_SAIDA");
        }
    }
    
    @Test
    void atualizaConta() throws Exception {
        String motivo = motivo();
        assertTrue(salvar(1, "F", motivo, "", 0));
        String id = conta(motivo);
        // The id is passed as text and the due date as day.month.year.
        assertTrue(Class_Save_Update_Contas_Pagar.Update_Divida(id, motivo + " revisto", "NF-11", "20.02.2027", 1.5, 10, "2/2", 175.5, "S"));
        // CONTA_PAG_VALOR changes to 175.50 while CONTA_PAG_VALOR_INI keeps 150.00.
        assertEquals(List.of(motivo + " revisto", "NF-11", "2027-02-20", "1.5000", "10", "2/2", "175.50", "S", "150.00"),
                linha("select CONTA_PAG_MOTIVO, CONTA_PAG_DOC, CONTA_PAG_VENC, CONTA_PAG_PERC_JURO, CONTA_PAG_DIAS_JURO, CONTA_PAG_PARCELA, CONTA_PAG_VALOR, CONTA_PAG_LEMBRETE, CONTA_PAG_VALOR_INI from CONTAS_PAGAR where CONTA_PAG_ID=?", Integer.valueOf(id)));
    }
    
    @Test
    void errosMostradosAoUsuario() throws Exception {
        CompletableFuture<String> dialogo = fecharDialogo();
        // A due date that cannot be parsed makes the update return false with a ParseException
        // dialog.
        assertFalse(Class_Save_Update_Contas_Pagar.Update_Divida("1", "x", "x", "amanha", 0.0, 0, "1/1", 1.0, "N"));
        assertTrue(texto(dialogo).startsWith("java.text.ParseException: Unparseable date"));
        
        String motivo = motivo();
        dialogo = fecharDialogo();
        // Type X matches no debtor column. The dialog is expected to mention parameter 16, and no
        // row is saved.
        assertFalse(salvar(1, "X", motivo, "", 0));
        assertTrue(texto(dialogo).contains("parameter 16"));
        assertEquals(List.of(), linha("select CONTA_PAG_ID from CONTAS_PAGAR where CONTA_PAG_MOTIVO=?", motivo));
    }
}
