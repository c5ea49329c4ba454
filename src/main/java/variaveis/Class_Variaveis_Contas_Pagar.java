package variaveis;

import javax.swing.JButton;

/**
 * State that the program's screens set for the accounts-payable classes.
 */
public class Class_Variaveis_Contas_Pagar {
    
    /** The logged-in user, stored with each account, cheque history line and error. */
    public static int USER_ID;
    /** The stock location that new accounts payable belong to. */
    public static int FINANCEIRO_LOCAL_ESTOQUE;
    /** The account and the chart-of-accounts code handed to the listeners of btn_conta_plano_contas. */
    public static Integer conta_id;
    public static Integer cod_plan_contas;
    /** Clicked by the automatic chart-of-accounts entry; the caller adds the listener that makes the entry. */
    public static JButton btn_conta_plano_contas = new JButton();
}
