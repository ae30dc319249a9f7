/*
 * Serializable container pairing an error string with a list of levels held as Question objects.
 */
package zalravik.finddifnature.module;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Serializable{

    public String err;
    public ArrayList<Question> levels;

    public QuestionData() {
    }
}
