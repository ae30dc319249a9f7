/*
 * Serializable record of one pack, with public fields. Each constructor fills only some of the
 * fields, and the rest keep zero, false or null.
 */
package zalravik.finddifnature.module;

import java.io.Serializable;

public class PackModule implements Serializable {

    public int pack_id;
    public int count;
    public String info;
    public int leftStep;
    public int countMinMax;
    public String img1;

    public boolean isUpdateItem;
    public int countOpen;
    public boolean isLocked;
    public boolean isLoadCompile;

    ///////////System data/////////////
    public PointClass[] levelDiff;


    public PackModule(){
    }
    /**
     * Sets only isUpdateItem; every other field keeps its default.
     */
    public PackModule(boolean isUpdateItem){
        this.isUpdateItem = isUpdateItem;
    }
    public PackModule(String smallImg){
        this.img1 = smallImg;
    }

    /**
     * Stores title in info. leftStep, countMinMax, img1, isLocked and levelDiff keep their
     * defaults.
     */
    public PackModule (int pack_id, int count, String title, boolean isUpdateItem, int countOpen, boolean loadComplete){

        this.pack_id = pack_id;
        this.count = count;
        this.info = title;

        this.isUpdateItem = isUpdateItem;
        this.countOpen = countOpen;
        this.isLoadCompile = loadComplete;
    }

}
