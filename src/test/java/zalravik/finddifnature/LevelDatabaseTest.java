package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.database.LevelDatabaseHelper;
import zalravik.finddifnature.module.PointClass;
import zalravik.finddifnature.module.Question;

/** The level store under the game and the level lists: pack 1 bundled, pack 2 as downloaded. */
@RunWith(RobolectricTestRunner.class)
public class LevelDatabaseTest {
    private LevelDatabase db;

    @Before
    public void setUp() {
        LevelDatabaseHelper.init();
        db = new LevelDatabase(RuntimeEnvironment.getApplication()).open();
        // pack 2's first level as the server sends it: imgId 1, as pack 1's first level has
        Question q = new Question();
        q.img1 = "p1a";
        q.img2 = "p1b";
        q.img_rowID = 2;
        q.imgId = 1;
        q.levelDiff = new PointClass[]{point(60, 80), point(150, 80)};
        db.createLevel(q);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static PointClass point(float x, float y) {
        PointClass p = new PointClass(false, x, y, 1, 25);
        p.img_rowID = 2;
        return p;
    }

    @Test
    public void downloadedLevelReadsBackWithItsOwnPoints() {
        List<Question> pack2 = db.loadGroup(2);
        assertEquals(1, pack2.size());
        Question q = pack2.get(0);
        assertEquals("p1a", q.img1);
        assertEquals(2, q.img_rowID);
        assertEquals(1, q.imgId);
        assertTrue(q.isLocked);
        assertEquals(3, db.loadGroup(1).size()); // pack 1 is stored as group 0
        assertEquals(10, db.countDifferences(1, 1));
        assertEquals(2, db.countDifferences(1, 2));

        // group 2 keys points by imgId and group, scaled by the ratio
        ArrayList<PointClass> points = db.loadPoints(q, 1.5f);
        assertEquals(2, points.size());
        assertEquals(90f, points.get(0).pointX, 0f);
        assertEquals(120f, points.get(0).pointY, 0f);
        assertEquals(37.5f, points.get(0).radius, 0f);
        assertFalse(points.get(1).finded);

        // pack 1 keys them by level id in group 0, also when listed as group 1
        Question level2 = db.loadQuestions(0, false).get(2);
        assertEquals(1, level2.img_rowID);
        points = db.loadPoints(level2, 1f);
        assertEquals(10, points.size());
        assertEquals(90f, points.get(0).pointX, 0f);
        assertEquals(40f, points.get(0).pointY, 0f);
    }

    @Test
    public void foundProgressIsStoredAndDrivesTheNextUnsolvedLevel() {
        assertEquals(2, db.findNextUnsolvedId(RuntimeEnvironment.getApplication(), 1));
        Question level1 = db.loadQuestion(1);
        ArrayList<PointClass> points = db.loadPoints(level1, 1f);
        points.get(1).finded = true;
        points.get(4).finded = true;
        db.updateFinded(points, 1, 2);
        points = db.loadPoints(level1, 1f);
        for (int i = 0; i < 10; i++) assertEquals(i == 1 || i == 4, points.get(i).finded);

        points = db.loadPoints(db.loadQuestion(2), 1f);
        for (PointClass p : points) p.finded = true;
        db.updateFinded(points, 2, 10);
        assertEquals(3, db.findNextUnsolvedId(RuntimeEnvironment.getApplication(), 1));
        assertEquals(4, db.findNextUnsolvedId(RuntimeEnvironment.getApplication(), 3));
        assertEquals(0, db.findNextUnsolvedId(RuntimeEnvironment.getApplication(), 4));

        // a group marker follows the first level of each group
        assertEquals("1:2 M1 2:10 3:0 4:0 M2", shape(db.loadQuestions(0, false)));
        assertEquals("1:2 M1 3:0 4:0 M2", shape(db.loadQuestions(0, true)));
    }

    // level id and found count of each level, M and the group for a marker
    private static String shape(List<Question> list) {
        StringBuilder s = new StringBuilder();
        for (Question q : list) {
            if (s.length() > 0) s.append(' ');
            s.append(q.isAddInfoItem ? "M" + q.img_rowID : q.level_id + ":" + q.finded_count);
        }
        return s.toString();
    }
}
