/*
 * Serializable level record with public fields. Each constructor fills a different subset, and the
 * rest keep zero, false or null.
 */
package zalravik.finddifnature.module;

import java.io.Serializable;

public class Question implements Serializable{

    public int finded_count;
    public boolean isLocked;
    public int licence_type;
    public long level_id;
    public String link;
    public String img1;
    public String img2;
    public int imgId;
    public String info;
    public int leftStep;
    public int img_rowID;

    ///////////System data/////////////
    public PointClass[] levelDiff;
    public boolean isAddInfoItem;
    public boolean isAddMoreItem;


    public Question(){
    }
    /**
     * Arguments come as addMoreItem then addInfoItem, the reverse of the order the fields are
     * assigned.
     */
    public Question(boolean addMoreItem, boolean addInfoItem){
        this.isAddInfoItem = addInfoItem;
        this.isAddMoreItem = addMoreItem;
    }
    public Question(String imgId1){
        this.img1 = imgId1;
    }
    /**
     * Same as the two-flag form, plus img_rowID.
     */
    public Question(boolean addMoreItem, boolean addInfoItem, int img_rowID){
        this.isAddInfoItem = addInfoItem;
        this.isAddMoreItem = addMoreItem;
        this.img_rowID = img_rowID;
    }

    /**
     * Maps finded to finded_count, title to info, level to level_id and licence to licence_type.
     * imgId, leftStep, img_rowID and levelDiff stay default.
     */
    public Question(int finded, String img1, String img2, String title, boolean locked, long level, int licence, String link) {
        this.finded_count = finded;
        this.img1 = img1;
        this.img2 = img2;
        this.info = title;
        this.isLocked = locked;
        this.level_id = level;
        this.licence_type = licence;
        this.link = link;
    }

}
