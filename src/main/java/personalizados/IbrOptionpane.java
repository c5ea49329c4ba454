/*
 * Shows a modal message dialog over the given parent, blocking the calling thread until closed.
 */
package personalizados;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The program's message dialog.
 */
public class IbrOptionpane {
    
    public static void Show(Component parent, String mensagem) {
        JOptionPane.showMessageDialog(parent, mensagem);
    }
}
