/*
 * Shows a form with one text field and returns to the previous screen when closed. In MODE_STRING,
 * show() starts a polling thread that every two seconds strips characters outside VALID_CHARS and
 * cuts the text to maxLength. In that mode, OK passes the text to the listener as event 8 only
 * when it already needed no filtering. In MODE_MSISDN the field takes phone numbers, starts with
 * "+", and OK does nothing. Cancel, or an accepted OK, calls close(), which stops polling,
 * releases the form and restores the screen saved by show().
 */
package unnamed;

import engine.EventListener;
import engine.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public final class TextInputForm implements Runnable, ItemCommandListener {

	private Form form;

	private TextField input;

	private Displayable previousDisplayable;

	private Command okCommand;
	private Command cancelCommand;

	private int mode;

	private EventListener listener;
	
	private volatile boolean polling;
	
	/**
	 * Overwritten by the constructor; zero or less means filterInput() applies no length limit.
	 */
	private int maxLength = 20;

	public TextInputForm(int mode, EventListener listener, String title, String label, String okText, String cancelText, int maxLength, String defaultText) {
		int constraints = TextField.ANY;
		String initialText = "";
		this.mode = mode;
		this.maxLength = maxLength;
		this.listener = listener;
		if (this.mode == MODE_MSISDN) {
			constraints = TextField.PHONENUMBER;
			initialText = "+";
		} else if (this.mode == MODE_STRING) {
			initialText = defaultText;
		}

		form = new Form(title);

		// The field itself allows up to 100 characters; the tighter maxLength is applied only by
		// filterInput().
		input = new TextField(label, initialText, 100, constraints);
		input.setDefaultCommand(okCommand = new Command(okText, Command.ITEM, 1));
		input.addCommand(cancelCommand = new Command(cancelText, Command.CANCEL, 1));
		input.setItemCommandListener(this);

		form.append(input);
	}

	public final void commandAction(Command command, Item item) {
		if (command == okCommand) {
			String text;
			// Empty text is ignored and the form stays open.
			if ((text = input.getString()).equals("")) {
				return;
			}
			if (mode == MODE_MSISDN) {
				
			} else if (mode == MODE_STRING) {
				// If filtering changed the text, the corrected text is shown and the user must
				// press OK again.
				if (filterInput()) {
					listener.onEvent(8, text);
					close();
				}
			}
		} else if (command == cancelCommand) {
			close();
		}
	}

	private void close() {
		polling = false;
		form.setCommandListener(null);
		form.deleteAll();
		form = null;
		input = null;
		okCommand = null;
		cancelCommand = null;
		listener = null;
		// Restores the screen that show() saved before displaying the form.
		GameMidlet.display.setCurrent(previousDisplayable);
		previousDisplayable = null;
	}
	
	public final void show()
	{
		previousDisplayable = GameMidlet.display.getCurrent();
		GameMidlet.display.setCurrent(form);
		
		if(mode == MODE_STRING)
		{			
			polling = true;
			new Thread(this).start();
		}		
	}

	public final void run() {
		long activeTime = System.currentTimeMillis();
		
		// Spins with Thread.yield until close() clears polling; the flag is volatile so a change
		// from the command thread is seen here.
		while (polling) {
			if (System.currentTimeMillis() - activeTime > 2000) {
				filterInput();
				activeTime = System.currentTimeMillis();
			}
			Thread.yield();
		}
	}
	
	// Drops characters outside VALID_CHARS and text beyond maxLength;
	// returns true only if the text needed no change.
	private boolean filterInput()
	{
		// Stays false for a null field or empty text, so empty input never counts as valid.
		boolean ok = false;
		String value;
		TextField field = input;
		if(field != null)
		{
			if((value = field.getString()) != null)
			{
				if(!value.equals(""))
				{ 
					ok = true;
					String current = "";
					int count = 0;
					
					for(int i=0; i<value.length(); i++)
					{
						char c = value.charAt(i);
						boolean valid = false;
						for(int j = 0; j < VALID_CHARS.length(); j++)
						{
							if(c == VALID_CHARS.charAt(j))
							{
								valid = true;
								break;
							}
						}
						if(valid)
						{
							// Example with maxLength 3 and "ab c1": a and b are kept, the space is
							// dropped and clears ok, c fills the third place, and 1 hits the
							// limit; the field becomes "abc" and the result is false.
							if(count < maxLength || maxLength <= 0)
							{
								current += c;
								count++;
							}
							else
							{
								ok = false;
								// Stops the scan, so everything after the limit is dropped, valid
								// or not.
								break;
							}
						}
						else
						{
							ok = false;
						}
					}
					field.setString(current);
					return ok;
				}
			}
		}
		return ok;
	}

	public static final int MODE_STRING = 2;

	public static final int MODE_MSISDN = 1;

	private static final String VALID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*[]+-_";
}
