/*
 * Builds a TestAlign8 before each test and paints it once, so sentence 0's text and word boxes
 * exist. Tests then click at word-box centres, page between sentences and save. They check the
 * link tables through links() and remove align.out and align2.out before and after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.ScrollPane;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The editor on the files of example/, in a ScrollPane as main builds it, painted on an image. */
public class TestAlign8Test {
    TestAlign8 ta;

    @Before
    public void setUp() {
        // Deleting in setUp too keeps a file left by an aborted run from being read by the save
        // test.
        deleteOutputs();
        ta = new TestAlign8();
        new ScrollPane().add(ta);
        paint();
    }

    @After
    public void deleteOutputs() {
        new File("align.out").delete();
        new File("align2.out").delete();
    }

    /**
     * Word boxes are read from ta after a paint, so tests paint after paging before they call
     * centre.
     */
    void paint() {
        ta.paint(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB).createGraphics());
    }

    /** The current sentence's links as "i j" pairs, ordered by i and then j. */
    String links(Vector vec) {
        String s = "";
        // Each sentence holds one HashSet of foreign positions per English word; the TreeSet sorts
        // them, so sets {0},{1},{2},{} give "0 0 1 1 2 2", with empty sets adding nothing.
        Vector rows = (Vector) vec.get(ta.sNo);
        for (int i = 0; i < rows.size(); i++) {
            for (Object j : new TreeSet((HashSet) rows.get(i))) s += " " + i + " " + j;
        }
        return s.trim();
    }

    Point2D centre(Vector bounds, int word) {
        // bounds holds, per sentence, one Rectangle2D per word, and the centre point falls inside
        // that word's box.
        Rectangle2D box = (Rectangle2D) ((Vector) bounds.get(ta.sNo)).get(word);
        return new Point2D.Double(box.getCenterX(), box.getCenterY());
    }

    @Test
    public void firstPaintShowsSentenceOne() {
        assertEquals(Arrays.asList("the", "house", "is", "small"), ta.eText.get(0));
        assertEquals(Arrays.asList("das", "Haus", "ist", "klein"), ta.fText.get(0));
        assertEquals("0 0 1 1 2 2", links(ta.alignVec));
        assertEquals("0 0 1 1", links(ta.align2Vec));
        assertEquals("2 3", links(ta.hypVec));
        assertEquals(new HashSet(Arrays.asList("Haus", "Auto")), ta.fHighlight);
        Rectangle2D lastWord = (Rectangle2D) ((Vector) ta.eTLbounds.get(0)).get(3);
        // The preferred height must reach below the box of the last English word.
        assertTrue(ta.getPreferredSize().height > lastWord.getMaxY());
    }

    @Test
    public void pagingReadsOnceAndStopsAtBothEnds() {
        ta.lastSelectedE = 1;
        // Paging must clear a selection: it goes from 1 to -1.
        ta.nextSentence();
        paint();
        assertEquals(-1, ta.lastSelectedE);
        assertEquals(Arrays.asList("I", "saw", "a", "red", "car", "yesterday"), ta.eText.get(1));
        // Three more pages from sentence 1 stop at sentence 2, the last one. After three pages
        // back, eText still holds three sentences, so none was read twice.
        for (int k = 0; k < 3; k++) {
            ta.nextSentence();
            paint();
        }
        assertEquals(2, ta.sNo);
        assertEquals(Arrays.asList("guten", "Morgen"), ta.fText.get(2));
        for (int k = 0; k < 3; k++) ta.previousSentence();
        paint();
        assertEquals(0, ta.sNo);
        assertEquals(3, ta.eText.size());
    }

    @Test
    public void leftClicksToggleAlignAndKeepTheSelection() {
        ta.processLeft(centre(ta.eTLbounds, 3));
        assertEquals(3, ta.lastSelectedE);
        // With English word 3 selected, each left click on a foreign word toggles that link in
        // alignVec, and the selection stays.
        ta.processLeft(centre(ta.fTLbounds, 3));
        assertEquals("0 0 1 1 2 2 3 3", links(ta.alignVec));
        ta.processLeft(centre(ta.fTLbounds, 0));
        assertEquals("0 0 1 1 2 2 3 0 3 3", links(ta.alignVec));
        ta.processLeft(centre(ta.fTLbounds, 3));
        assertEquals("0 0 1 1 2 2 3 0", links(ta.alignVec));
        assertEquals(3, ta.lastSelectedE);
        ta.processLeft(centre(ta.eTLbounds, 3));
        assertEquals(-1, ta.lastSelectedE);
    }

    @Test
    public void rightClicksToggleAlign2AndClearTheSelection() {
        // A right click on each side adds 3-2 to align2Vec. Clicking the foreign word first
        // removes it again, so click order does not matter, and alignVec is untouched.
        ta.processRight(centre(ta.eTLbounds, 3));
        ta.processRight(centre(ta.fTLbounds, 2));
        assertEquals("0 0 1 1 3 2", links(ta.align2Vec));
        assertEquals(-1, ta.lastSelectedE);
        ta.processRight(centre(ta.fTLbounds, 2));
        ta.processRight(centre(ta.eTLbounds, 3));
        assertEquals("0 0 1 1", links(ta.align2Vec));
        assertEquals(-1, ta.lastSelectedF);
        assertEquals("0 0 1 1 2 2", links(ta.alignVec));
    }

    @Test
    public void saveWritesTheSentencesPagedThrough() throws Exception {
        ta.processLeft(centre(ta.eTLbounds, 3));
        ta.processLeft(centre(ta.fTLbounds, 3));
        ta.nextSentence();
        paint();
        ta.processRight(centre(ta.eTLbounds, 2));
        ta.processRight(centre(ta.fTLbounds, 2));
        assertTrue(ta.SaveAlign());
        // There is one line per sentence paged through, with pairs as in links(). Line two is
        // sentence 1 as loaded, since the right click went to align2.out only.
        assertEquals(Arrays.asList("0 0 1 1 2 2 3 3", "0 0 1 1 2 3 3 4 4 5 5 2"),
                Files.readAllLines(Paths.get("align.out")));
        assertEquals(Arrays.asList("0 0 1 1", "2 2"), Files.readAllLines(Paths.get("align2.out")));
        new File("align2.out").delete();
        // A directory named align2.out makes writing fail, so SaveAlign returns false.
        new File("align2.out").mkdir();
        assertFalse(ta.SaveAlign());
    }

    @Test
    public void findChineseFontPicksAnInstalledFontThatShowsChinese() {
        ta.findChineseFont();
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        assertTrue(ta.chineseFontName, Arrays.asList(families).contains(ta.chineseFontName));
        // U+4E00 is a CJK ideograph, so the chosen installed family must be able to draw it.
        assertTrue(new Font(ta.chineseFontName, Font.PLAIN, 14).canDisplay('\u4e00'));
    }
}
