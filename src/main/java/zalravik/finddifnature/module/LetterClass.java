/*
 * Holds a Context passed at construction and has no other state or behavior.
 */
package zalravik.finddifnature.module;

import android.content.Context;

public class LetterClass {

    Context context = null;

    public LetterClass(Context context) {

        this.context = context;

    }

}
