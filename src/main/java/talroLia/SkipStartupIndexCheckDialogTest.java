/*
 * Opens the dialog and prints whatever getResult returns. Nothing is asserted.
 */
package talroLia;

import de.garritix.lohnview.GUI.dialogs.SkipStartupIndexCheckDialog;

import org.junit.Test;

public class SkipStartupIndexCheckDialogTest {
	
	@Test
	public void test() throws InterruptedException{
		SkipStartupIndexCheckDialog dialog = new SkipStartupIndexCheckDialog();
		System.out.println(dialog.getResult());
	}

}
