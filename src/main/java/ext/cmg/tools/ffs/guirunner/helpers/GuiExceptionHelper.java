/*
 * Shows an exception's full stack trace as the text of a modal warning dialog over the given
 * component.
 */
package ext.cmg.tools.ffs.guirunner.helpers;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

public class GuiExceptionHelper {
    public static void exceptionMessage(Component c,String title,Exception e){
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        JOptionPane.showMessageDialog(c, out.toString(), title, JOptionPane.WARNING_MESSAGE);
    }
}
