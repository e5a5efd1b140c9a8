/*
 * Plain Android ListView subclass built from a Context, with no behavior added.
 */
package c2ma.android;

import android.content.Context;
import android.widget.ListView;

public class FormView extends ListView {

	public FormView(Context context) {
		super(context);
	}

}
