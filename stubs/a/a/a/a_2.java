// Stand-in for the obfuscated dialog library, built on android.app.AlertDialog: a button tap calls
// its listener and leaves the dialog open until b() dismisses it.
package a.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class a_2 {

	private final AlertDialog.Builder builder;
	private AlertDialog dialog;
	private View.OnClickListener positive;
	private View.OnClickListener negative;

	public a_2(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public a_2 a(int titleRes) {
		builder.setTitle(titleRes);
		return this;
	}

	public a_2 b(int messageRes) {
		builder.setMessage(messageRes);
		return this;
	}

	public a_2 a(int textRes, View.OnClickListener listener) {
		builder.setPositiveButton(textRes, null);
		positive = listener;
		return this;
	}

	public a_2 b(int textRes, View.OnClickListener listener) {
		builder.setNegativeButton(textRes, null);
		negative = listener;
		return this;
	}

	/** Shows the dialog. */
	public void a() {
		dialog = builder.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positive);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negative);
	}

	/** Dismisses the dialog. */
	public void b() {
		dialog.dismiss();
	}
}
