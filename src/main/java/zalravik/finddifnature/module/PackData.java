/*
 * Serializable container pairing an error string with a list of packs.
 */
package zalravik.finddifnature.module;

import java.io.Serializable;
import java.util.ArrayList;

public class PackData implements Serializable{

    public String err;
    public ArrayList<PackModule> packs;

    public PackData() {
    }
}
