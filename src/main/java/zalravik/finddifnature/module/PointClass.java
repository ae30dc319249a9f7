/*
 * Serializable point with a radius. The Gson names y, x and imgId map to pointY, pointX and
 * point_id.
 */
package zalravik.finddifnature.module;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointClass implements Serializable {

    @SerializedName("y")
    public float pointY;
    @SerializedName("x")
    public float pointX;
    public float radius;
    @SerializedName("imgId")
    public long point_id;
    public int img_rowID;
    /**
     * Boxed Boolean, so it stays null until set, unlike the primitive fields.
     */
    public Boolean finded;
    public int _id;

    public PointClass(){}

    public PointClass(boolean finded, float x, float y, long point_id, float radius){

        this.finded = finded;
        this.pointX = x;
        this.pointY = y;
        this.point_id = point_id;
        this.radius = radius;
    }

}
