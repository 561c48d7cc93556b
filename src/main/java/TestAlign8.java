/*
 * Shows one sentence pair at a time as a word-alignment editor: source words from the resource "e"
 * sit in a right-aligned column, foreign words from "f" sit in a column at x=230, and lines join
 * the pairs listed in the resources "align", "align2" and "hyp". Every per-sentence cache is a
 * Vector indexed by the zero-based sentence number sNo, and paint fills the entry for sNo only
 * when sNo has just reached the cache size. paint also builds the word boxes that processLeft and
 * processRight hit-test, so the canvas must be painted before clicks are handled. Left clicks
 * toggle pairs in alignVec and right clicks toggle pairs in align2Vec. SaveAlign writes both of
 * them to align.out and align2.out on close.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;

public class TestAlign8 extends Canvas {
    /**
     * These flags pick the display font and the foreign text decoding; they start false and the
     * shown code never sets them.
     */
    boolean foreignIsChinese  = false;
    boolean foreignIsGB2312 = false;
    boolean foreignIsArabic = false;
    /**
     * Each cache holds one inner Vector per sentence visited; eText's inner Vector holds that
     * sentence's source words as Strings, split on spaces.
     */
    Vector eText;
    Vector eTL; //English Text Layout
    Vector eTLbounds; // English Text Layout Bounds
    Vector fText; //foreign text
    /**
     * Foreign words listed here get a green box wherever they appear; the set is shared by all
     * sentences.
     */
    HashSet fHighlight;
    Vector fTL;
    Vector fTLbounds;
    /**
     * For each source word, the point just right of the column at the word's mid-height, where
     * alignment lines start; fStartPoints holds the matching points just left of the foreign
     * column.
     */
    Vector eEndPoints;
    Vector fStartPoints;
    Vector yPos;
    /**
     * Per sentence, a Vector indexed by source word position whose elements are HashSets of
     * foreign word positions stored as decimal Strings; align2Vec and hypVec use the same shape.
     */
    Vector alignVec;
    Vector align2Vec;
    Vector hypVec;
    Font font;
    String chineseFontName;
    BufferedReader eTextStream;
    BufferedReader fTextStream;
    BufferedReader alignTextStream;
    BufferedReader align2TextStream;
    BufferedReader hypTextStream;
    /**
     * Makes the first paint open the input streams and create the caches before anything else
     * reads them.
     */
    boolean firstTime;
    double maxEWidth;
    /**
     * Index of the selected source word in the current sentence, or -1 for none; lastSelectedF
     * does the same for the foreign column.
     */
    int lastSelectedE = -1;
    int lastSelectedF = -1;
    /**
     * Zero-based number of the sentence shown; paint prints it as sNo+1.
     */
    int sNo;
    /**
     * Both are set during paint and read by getPreferredSize, so the scroll pane sizes itself to
     * the last painted sentence.
     */
    float maxWidth;
    float minHeight;
    /**
     * Padding in pixels added on every side of a word's bounds to make its clickable and drawn
     * box.
     */
    int bconst = 5;
    static final BasicStroke stroke = new BasicStroke(2.0f);
    static final float dash1[] = {10.0f};
    /**
     * Dashed one-pixel stroke with ten-pixel dashes and gaps, used only for hyp links.
     */
    static final BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);

    /**
     * Field initializers have run before this body, so foreignIsChinese is false here and the else
     * branch picks the font.
     */
    public TestAlign8() {
        firstTime = true;
        sNo = 0;
        setBackground(Color.white);
        if (foreignIsChinese){
            findChineseFont();
            font = new Font(chineseFontName, Font.PLAIN, 14);
            setFont(font);
        } else {
            font = new Font("lucida bright regular", Font.PLAIN, 14);
        }
        setFont(font);
    }

    /**
     * Collects every installed font that can show the sample character (canDisplayUpTo returns -1
     * when the whole string is displayable) and takes the family of the first one; with no match
     * the name stays "SimHei".
     */
    public void findChineseFont(){
        Vector v = new Vector();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font fontlist[] = ge.getAllFonts();
        String chineseCharacter = "\u4e00";
        int i = 0;
        chineseFontName="SimHei";
        for (i = 0; i < fontlist.length; i++) {
            if (fontlist[i].canDisplayUpTo(chineseCharacter) == -1) v.add(fontlist[i]);
        }
        if (v.size() > 0) chineseFontName = ((Font)v.get(0)).getFamily();
    }
    /**
     * Loads the current sentence if needed, lays out both word columns, then draws words, boxes
     * and the three link layers; each call also refreshes maxWidth and minHeight.
     */
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setFont(font);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Taken from the canvas's current width, so getPreferredSize reports the width the canvas
        // already has.
        maxWidth = getWidth();

        FontRenderContext frc = g2d.getFontRenderContext();
        TextLayout tl;

        // One-time setup: the program stops if align.out or align2.out is already there, so an
        // earlier run's results are never overwritten, then it creates the caches and opens every
        // input.
        if(firstTime){

            firstTime = false;
            boolean foundFileExists = false;
            if (new File("align.out").exists()) foundFileExists = true;
            else if (new File("align2.out").exists()) foundFileExists = true;

            if (foundFileExists) {
                System.out.println("FATAL: output files already exist");
                System.exit(0);
            }

            eText = new Vector();
            fText = new Vector();
            eTL = new Vector();
            fTL = new Vector();
            eTLbounds = new Vector();
            fTLbounds = new Vector();
            alignVec = new Vector();
            align2Vec = new Vector();
            hypVec    = new Vector();
            eEndPoints = new Vector();
            fStartPoints = new Vector();
            yPos = new Vector();

            try{

                // Resources are found through the class loader and then opened as files by their
                // decoded path, so they must be plain files on disk; URLDecoder turns escapes such
                // as %20 in the path back into characters.
                URL urlfile=getClass().getClassLoader().getResource("e");

                String url_file =java.net.URLDecoder.decode( urlfile.getPath(),"utf8");
                FileInputStream eFile = new FileInputStream(url_file);
                eTextStream = new BufferedReader(new InputStreamReader(eFile, "utf8"));

                String url_file_f =java.net.URLDecoder.decode( getClass().getClassLoader().getResource("f").getPath(),"utf8");
                // The foreign text is read as Cp1256 or GB2312 when the matching flag is set,
                // otherwise as UTF-8; the source text is always UTF-8.
                if (foreignIsArabic){
                    FileInputStream fFile = new FileInputStream(url_file_f);
                    fTextStream = new BufferedReader(new InputStreamReader(fFile,"Cp1256"));
                }
                else if (foreignIsGB2312){
                    FileInputStream fFile = new FileInputStream(url_file_f);
                    fTextStream = new BufferedReader(new InputStreamReader(fFile,"GB2312"));
                } else {
                    FileInputStream fFile = new FileInputStream(url_file_f);
                    fTextStream = new BufferedReader(new InputStreamReader(fFile,"utf8"));
                }

                String url_file_al =java.net.URLDecoder.decode( getClass().getClassLoader().getResource("align").getPath(),"utf8");
                // The three alignment files use the platform default charset; their tokens are
                // parsed as integers when each sentence is loaded.
                alignTextStream = new BufferedReader(new FileReader(url_file_al));

                String url_file_al2 =java.net.URLDecoder.decode( getClass().getClassLoader().getResource("align2").getPath(),"utf8");
                align2TextStream = new BufferedReader(new FileReader(url_file_al2));

                String url_file_hyp =java.net.URLDecoder.decode( getClass().getClassLoader().getResource("hyp").getPath(),"utf8");
                hypTextStream = new BufferedReader(new FileReader(url_file_hyp));
            }
            catch (IOException ioe) {
                System.out.println(ioe.getMessage());
                System.exit(-1);
            }

            // fHighlight holds the second token of each line of the optional fHighlight file
            fHighlight = new HashSet();
            try{
                // getResource gives null when the file is absent; the thrown IOException lands in
                // the catch below, which prints the message and leaves fHighlight empty.
                URL urlFile=getClass().getClassLoader().getResource("fHighlight");
                if (urlFile == null) throw new IOException("optional file fHighlight does not exist");
                String urlFileName =URLDecoder.decode( urlFile.getPath(),"utf8");
                FileInputStream fHFile = new FileInputStream(urlFileName);
                BufferedReader fHstream = new BufferedReader(new InputStreamReader(fHFile, "GB2312"));

                String  fHline;
                while ((fHline = fHstream.readLine()) != null){

                    StringTokenizer st = new StringTokenizer(fHline," ");
                    int partNo = 0;
                    // Reads at most three tokens per line and keeps only the second; for the line
                    // "a b c d" only "b" is added.
                    while (partNo < 3 && st.hasMoreTokens()){
                        if (partNo ==1){      // second item on line
                            String token = st.nextToken();

                            fHighlight.add(token);
                        } else      st.nextToken();
                        partNo++;
                    }
                }
                fHstream.close();
            }

            catch (IOException ioe) {
                System.out.println(ioe.getMessage());
            }

        }
        String eLine, fLine, align2Line, alignLine, hypLine;
        boolean readFailed = false;
        // A sentence is read from the streams only when sNo equals the number cached, that is when
        // nextSentence has moved one past the last loaded sentence. For example, with sentences 0
        // to 2 cached, sNo becomes 3 and one more line is read from each stream; going back to 1
        // reuses the cache.
        if (sNo == eText.size()) {
            eLine = "";
            fLine = "";
            align2Line = "";
            alignLine = "";
            hypLine = "";
            try{
                // readLine returns null at end of file, which counts as a failed read.
                eLine = eTextStream.readLine();
                if (eLine==null){
                    readFailed = true;
                }
            } catch (IOException ioe) {
                if (sNo == 0){
                    System.out.println("can not read first sentence in f\n");
                    System.exit(-1);
                } else {
                    readFailed = true;
                }
            }
            // The foreign line is read only when the source line succeeded, so the two streams
            // stay on the same sentence.
            if (!readFailed){
                try{
                    fLine = fTextStream.readLine();
                    if (fLine==null){
                        readFailed = true;
                    }
                } catch (IOException ioe) {
                    if (sNo == 0){
                        System.out.println("can not read first sentence in f\n");
                        System.exit(-1);
                    } else {
                        readFailed = true;
                    }
                }
            }
            // If the source or foreign stream has no more lines, sNo steps back so it points at
            // the last cached sentence again. With no first sentence there is nothing to show.
            if (readFailed ){
                if (sNo == 0){
                    System.out.println("can not read first sentence\n");
                    System.exit(-1);
                }
                sNo--; // last sentence
            } else {
                try{
                    // A missing or unreadable alignment line becomes empty, so the sentence still
                    // shows, just with no links in that layer.
                    alignLine = alignTextStream.readLine();
                    if (alignLine==null){
                        alignLine = "";
                    }
                } catch (IOException ioe) {alignLine = "";}

                try{
                    align2Line = align2TextStream.readLine();
                    if (align2Line==null){
                        align2Line = "";
                    }
                } catch (IOException ioe) {align2Line="";}

                try{
                    hypLine = hypTextStream.readLine();
                    if (hypLine==null){
                        hypLine = "";
                    }
                } catch (IOException ioe) {hypLine = "";}

                // One entry is appended to every cache; since sNo equalled the cache size, each
                // new entry lands at index sNo.
                eText.add(new Vector());
                fText.add(new Vector());
                eTL.add(new Vector());
                fTL.add(new Vector());
                eTLbounds.add(new Vector());
                fTLbounds.add(new Vector());
                alignVec.add(new Vector());
                align2Vec.add(new Vector());
                hypVec.add(new Vector());
                eEndPoints.add(new Vector());
                fStartPoints.add(new Vector());
                yPos.add(new Vector());

                StringTokenizer st = new StringTokenizer(eLine," ");
                while (st.hasMoreTokens()){
                    ((Vector)eText.get(sNo)).add(st.nextToken());
                }
                st = new StringTokenizer(fLine," ");
                while (st.hasMoreTokens()) ((Vector)fText.get(sNo)).add(st.nextToken());

                // The line is a flat list of "i j" pairs read two tokens at a time; a token that
                // is not an integer throws NumberFormatException out of paint.
                st = new StringTokenizer(alignLine," ");
                while (st.hasMoreTokens()) {
                    Integer i = new Integer(st.nextToken());
                    Integer j = new Integer(st.nextToken());

                    // Pads the list so index i exists; the loop runs from size()-1 up to i, so on
                    // an empty list a pair with i=2 adds four sets, indices 0 to 3.
                    for (int pl = ((Vector)alignVec.get(sNo)).size()-1; pl <= i.intValue(); pl++) {
                        ((Vector)alignVec.get(sNo)).add(new HashSet());
                    }
                    ((HashSet)((Vector)alignVec.get(sNo)).get(i)).add(j.toString());
                }

                // align2 uses the same pair format and padding as align.
                st = new StringTokenizer(align2Line," ");
                while (st.hasMoreTokens()) {
                    Integer i = new Integer(st.nextToken());
                    Integer j = new Integer(st.nextToken());

                    for (int pl = ((Vector)align2Vec.get(sNo)).size()-1; pl <= i.intValue(); pl++) {
                        ((Vector)align2Vec.get(sNo)).add(new HashSet());
                    }
                    ((HashSet)((Vector)align2Vec.get(sNo)).get(i)).add(j.toString());
                }

                // hyp uses the same pair format; it is drawn but never edited or saved.
                st = new StringTokenizer(hypLine," ");
                while (st.hasMoreTokens()) {
                    Integer i = new Integer(st.nextToken());
                    Integer j = new Integer(st.nextToken());

                    for (int pl = ((Vector)hypVec.get(sNo)).size()-1; pl <= i.intValue(); pl++) {
                        ((Vector)hypVec.get(sNo)).add(new HashSet());
                    }
                    ((HashSet)((Vector)hypVec.get(sNo)).get(i)).add(j.toString());
                }
            }
        }

        // Layout pass: each word starts 30 pixels below the previous one plus that word's maxY,
        // the part of its bounds below the baseline.
        float eY = 30;
        maxEWidth = 0;
        // Measures every source word first to find the widest right edge, so the whole column can
        // be right-aligned at x=30+maxEWidth.
        for(int i=0; i<((Vector)eText.get(sNo)).size(); i++) {
            tl = new TextLayout((String)((Vector)eText.get(sNo)).get(i), font, frc);
            ((Vector)eTL.get(sNo)).add(tl);

            if (maxEWidth < tl.getBounds().getMaxX()) maxEWidth = tl.getBounds().getMaxX();
        }
        // i is an Integer; the loops below reuse it as a counter through autoboxing.
        Integer i = new Integer(sNo+1);
        // put the sentence number above the text
        tl = new TextLayout(i.toString() , font, frc);
        tl.draw(g2d, 15, 15);

        // A word whose ink ends 50 pixels after its origin in a column with maxEWidth 80 is drawn
        // from x=60, so it ends at 110. Its box starts at 55 and is bconst wider on each side, and
        // its end point sits at x=112 at the middle of its bounds.
        for(i=0; i<((Vector)eText.get(sNo)).size(); i++) {
            tl = (TextLayout)((Vector)eTL.get(sNo)).get(i);
            ((Vector)eTLbounds.get(sNo)).add(new Rectangle2D.Double(30+maxEWidth-tl.getBounds().getMaxX()-bconst, eY+tl.getBounds().getMinY()-bconst, tl.getBounds().getWidth()+2*bconst, tl.getBounds().getHeight()+2*bconst));
            ((Vector)eEndPoints.get(sNo)).add(new Point2D.Float((float)(30+maxEWidth+2), (float)(eY+((tl.getBounds().getMinY()+tl.getBounds().getMaxY())/2))));

            eY = (float)(eY+30+tl.getBounds().getMaxY());
        }
        // The window must be 30 pixels taller than the lower of the two columns.
        minHeight = eY+30;

        float fY = 30;
        // The foreign column starts at x=230; its boxes offset the word's own bounds by that
        // amount, and the start points sit 2 pixels left of it at x=228.
        for(int fNo=0; fNo<((Vector)fText.get(sNo)).size(); fNo++) {
            tl = new TextLayout((String)((Vector)fText.get(sNo)).get(fNo), font, frc);
            ((Vector)fTLbounds.get(sNo)).add(new Rectangle2D.Double(230+tl.getBounds().getX()-bconst, fY+tl.getBounds().getY()-bconst, tl.getBounds().getWidth()+2*bconst, tl.getBounds().getHeight()+2*bconst));
            ((Vector)fStartPoints.get(sNo)).add(new Point2D.Float(228, (float)(fY+((tl.getBounds().getMinY()+tl.getBounds().getMaxY())/2))));
            fY = (float) (fY+30+tl.getBounds().getMaxY());

            ((Vector)fTL.get(sNo)).add(tl);
        }
        // The taller column wins, so minHeight covers both.
        if (minHeight < fY+30) minHeight = fY+30;
        g2d.setColor(Color.black);


        // The drawing pass repeats the layout's y stepping exactly, so each word lands inside its
        // box from the layout pass.
        float eDrawY = 30;
        for(int eNo=0; eNo<((Vector)eText.get(sNo)).size(); eNo++) {
            tl = (TextLayout)((Vector)eTL.get(sNo)).get(eNo);
            tl.draw(g2d, (float)(30+maxEWidth-tl.getBounds().getMaxX()), eDrawY);

            // The selected word gets a black box; the red unlinked box below skips it, so
            // selection stays visible.
            if (lastSelectedE ==eNo) g2d.draw((Rectangle2D)((Vector)eTLbounds.get(sNo)).get(eNo));

            eDrawY = (float)(eDrawY+30+tl.getBounds().getMaxY());
        }

        //Drawing fText
        g2d.setColor(Color.black);
        float fDrawY = 30;
        for(int fNo=0; fNo<((Vector)fText.get(sNo)).size(); fNo++) {
            tl = (TextLayout)((Vector)fTL.get(sNo)).get(fNo);
            tl.draw(g2d, 230, fDrawY );

            if (lastSelectedF ==fNo) g2d.draw((Rectangle2D)((Vector)fTLbounds.get(sNo)).get(fNo));

            // The colour is switched to green just for this box and back to black, so later words
            // and boxes still draw in black.
            if (fHighlight.contains( ((Vector)fText.get(sNo)).get(fNo) ) ){
                g2d.setColor(Color.green);
                g2d.draw((Rectangle2D)((Vector)fTLbounds.get(sNo)).get(fNo));
                g2d.setColor(Color.black);
            }

            fDrawY = (float)(fDrawY+30+tl.getBounds().getMaxY());

        }

        // These flags record whether a word has a link in any of the three layers; words with none
        // get a red box at the end.
        Vector eAligned = new Vector(); for (int eNo = 0; eNo < ((Vector)eText.get(sNo)).size(); eNo++) eAligned.add(new Boolean(false));
        Vector fAligned = new Vector(); for (int fNo = 0; fNo < ((Vector)fText.get(sNo)).size(); fNo++) fAligned.add(new Boolean(false));

        // Each layer is drawn in its own colour and offset: alignVec in solid blue 1 pixel up,
        // align2Vec in green 3 pixels up, hypVec in dashed red 3 pixels down, so one pair linked
        // in several layers shows separate lines. The size check skips source words past the end
        // of the list.
        g2d.setColor(Color.blue);
        g2d.setStroke(stroke);
        for (int eNo = 0; eNo < ((Vector)eText.get(sNo)).size(); eNo++) {
            for (int j = 0; j < ((Vector)fText.get(sNo)).size(); j++) {
                if (((Vector)alignVec.get(sNo)).size() > eNo && ((HashSet)((Vector)alignVec.get(sNo)).get(eNo)).contains(new Integer(j).toString())){
                    eAligned.set(eNo, new Boolean(true));
                    fAligned.set(j, new Boolean(true));
                    Line2D line = new Line2D.Float((Point2D)((Vector)eEndPoints.get(sNo)).elementAt(eNo), (Point2D)((Vector)fStartPoints.get(sNo)).elementAt(j));
                    line.setLine(line.getX1(), line.getY1()-1, line.getX2(), line.getY2()-1);
                    g2d.draw(line);

                }
            }
        }
        g2d.setColor(Color.green); g2d.setStroke(stroke);
        for (int eNo = 0; eNo < ((Vector)eText.get(sNo)).size(); eNo++) {
            for (int j = 0; j < ((Vector)fText.get(sNo)).size(); j++) {
                if (((Vector)align2Vec.get(sNo)).size() > eNo && ((HashSet)((Vector)align2Vec.get(sNo)).get(eNo)).contains(new Integer(j).toString())){
                    eAligned.set(eNo, new Boolean(true));
                    fAligned.set(j, new Boolean(true));
                    Line2D line = new Line2D.Float((Point2D)((Vector)eEndPoints.get(sNo)).elementAt(eNo), (Point2D)((Vector)fStartPoints.get(sNo)).elementAt(j));
                    line.setLine(line.getX1(), line.getY1()-3, line.getX2(), line.getY2()-3);
                    g2d.draw(line);
                }
            }
        }


        g2d.setColor(Color.red); g2d.setStroke(dashed);
        for (int eNo = 0; eNo < ((Vector)eText.get(sNo)).size(); eNo++) {
            for (int j = 0; j < ((Vector)fText.get(sNo)).size(); j++) {
                if (((Vector)hypVec.get(sNo)).size() > eNo && ((HashSet)((Vector)hypVec.get(sNo)).get(eNo)).contains(new Integer(j).toString())){
                    eAligned.set(eNo, new Boolean(true));
                    fAligned.set(j, new Boolean(true));
                    Line2D line = new Line2D.Float((Point2D)((Vector)eEndPoints.get(sNo)).elementAt(eNo), (Point2D)((Vector)fStartPoints.get(sNo)).elementAt(j));
                    line.setLine(line.getX1(), line.getY1()+3, line.getX2(), line.getY2()+3);
                    g2d.draw(line);
                }
            }
        }

        // The solid stroke is restored so the red boxes are not dashed.
        g2d.setStroke(stroke);

        g2d.setColor(Color.red);
        // The selected word is skipped so its black selection box is not drawn over in red.
        for(i=0; i<((Vector)eText.get(sNo)).size(); i++) if (lastSelectedE !=i)
            if (!((Boolean)eAligned.get(i))) g2d.draw((Rectangle2D)((Vector)eTLbounds.get(sNo)).get(i));
        for(i=0; i<((Vector)fText.get(sNo)).size(); i++) if (lastSelectedF !=i)
            if (!((Boolean)fAligned.get(i))) g2d.draw((Rectangle2D)((Vector)fTLbounds.get(sNo)).get(i));
        g2d.setColor(Color.black);
    }

    /**
     * super.update clears the canvas and calls paint, which refreshes maxWidth and minHeight;
     * invalidating and validating the scroll pane then makes it read the new preferred size and
     * adjust its scrollbars.
     */
    public void update(Graphics g) {
        super.update(g);
        invalidate();
        getScrollPane().validate();
    }

    /**
     * Width is the canvas's own width; height is the tallest column plus the scroll pane's top and
     * bottom insets.
     */
    public Dimension getPreferredSize() {
        Insets paddingInsets = getScrollPane().getInsets();
        int inW = (int)maxWidth;
        return new Dimension(inW, (int)minHeight + paddingInsets.top + paddingInsets.bottom );
    }

    /**
     * Walks every ancestor and keeps the last ScrollPane found, so with nested scroll panes the
     * outermost wins; with none it returns null.
     */
    private ScrollPane getScrollPane() {
        ScrollPane scrollPane = null;
        Component comp = this;
        while ((comp = comp.getParent()) != null) {
            if (comp instanceof ScrollPane) scrollPane = (ScrollPane)comp;
        }
        return scrollPane;
    }

    /**
     * Left click edits alignVec. Clicking a source word while a foreign word is selected toggles
     * that pair; otherwise it selects the word or, if already selected, clears the selection.
     * Clicks on foreign words work the same way from the other side. Selections are kept after a
     * toggle, so one selected word can be linked to several others in turn. Hit testing uses the
     * boxes built by paint.
     */
    public void processLeft(Point2D mousedPoint) {
        for (int i = 0; i < ((Vector)eText.get(sNo)).size(); i++){
            if (((Rectangle2D)((Vector)eTLbounds.get(sNo)).get(i)).contains(mousedPoint)){
                if (lastSelectedF != -1){
                    // Adds just enough empty sets to make index i valid before the lookup.
                    if (((Vector)alignVec.get(sNo)).size() <= i) { // make length of vector to be i so that its component i is accesible
                        for (int pl = ((Vector)alignVec.get(sNo)).size(); pl <= i; pl++) ((Vector)alignVec.get(sNo)).add(new HashSet());
                    }
                    HashSet ithLine = ((HashSet)((Vector)alignVec.get(sNo)).get(i));
                    if (ithLine.contains(new Integer(lastSelectedF).toString())){
                        System.out.println("removing i "+i+" j "+lastSelectedF);
                        ithLine.remove(new Integer(lastSelectedF).toString());

                    } else {
                        System.out.println("adding i "+i+" j "+lastSelectedF);
                        ithLine.add(new Integer(lastSelectedF).toString());
                    }

                } else {
                    if (lastSelectedE == i) lastSelectedE = -1;
                    else lastSelectedE = i;
                }
            }
        }

        for (int i = 0; i < ((Vector)fText.get(sNo)).size(); i++){
            if (((Rectangle2D)((Vector)fTLbounds.get(sNo)).get(i)).contains(mousedPoint)){
                if (lastSelectedE != -1){
                    // Pads up to lastSelectedE, the source index that the toggled pair belongs to.
                    if (((Vector)alignVec.get(sNo)).size() <= lastSelectedE) { // make length of vector to be lastSelectedE so that its component lastSelectedE is accesible
                        for (int pl = ((Vector)alignVec.get(sNo)).size(); pl <= lastSelectedE; pl++) ((Vector)alignVec.get(sNo)).add(new HashSet());
                    }
                    HashSet ithLine = ((HashSet)((Vector)alignVec.get(sNo)).get(lastSelectedE));
                    if (ithLine.contains(new Integer(i).toString())){
                        System.out.println("removing i "+lastSelectedE+" j "+i);
                        ithLine.remove(new Integer(i).toString());
                    } else {
                        System.out.println("adding i "+lastSelectedE+" j "+i);
                        ithLine.add(new Integer(i).toString());
                    }
                } else {
                    if (lastSelectedF == i) lastSelectedF = -1;
                    else lastSelectedF = i;
                }
            }
        }
        // Repainting draws the changed links and selection boxes.
        repaint();
    }

    /**
     * Writes align.out and align2.out, one line for each cached sentence, in the same flat "i j"
     * pair format as the input, ordered by i and then j. Sentences never visited are not written,
     * so a file only covers the sentences paged through. Returns false when a file can not be
     * written, so the window stays open and the edits are not lost.
     */
    public boolean SaveAlign(){
        try{
            FileOutputStream fosNew = new FileOutputStream("align.out");
            PrintWriter pwNew = new PrintWriter(fosNew);
            // Writes one line per cached sentence, even when it has no pairs, so line numbers keep
            // matching sentence numbers.
            for (int pl = 0; pl < eText.size(); pl++) {
                boolean first = false;
                //Write updated alignments into align
                for (int i =0; i < ((Vector)eText.get(pl)).size(); i++) {
                    for (int j =0; j < ((Vector)fText.get(pl)).size(); j++) {
                        // Only pairs with i below the sentence's source word count and j below its
                        // foreign word count are written, in increasing i then j order.
                        if (((Vector)alignVec.get(pl)).size() > i && ((HashSet)((Vector)alignVec.get(pl)).get(i)).contains(new Integer(j).toString())){
                            // The first flag puts a space between pairs but not before the first
                            // one; sets {0:{"1"}, 2:{"0","2"}} give "0 1 2 0 2 2".
                            if (first) pwNew.print(" "); else first = true;
                            pwNew.print(""+i+" "+j);
                        }
                    }
                }
                pwNew.println("");
            }
            pwNew.close();

            // Opening the stream creates or truncates align2.out; it is written the same way from
            // align2Vec.
            fosNew = new FileOutputStream("align2.out");
            pwNew = new PrintWriter(fosNew);
            for (int pl = 0; pl < eText.size(); pl++) {
                boolean first = false;
                //Write updated alignments into align2
                for (int i =0; i < ((Vector)eText.get(pl)).size(); i++) {
                    for (int j =0; j < ((Vector)fText.get(pl)).size(); j++) {
                        if (((Vector)align2Vec.get(pl)).size() > i && ((HashSet)((Vector)align2Vec.get(pl)).get(i)).contains(new Integer(j).toString())){
                            if (first) pwNew.print(" "); else first = true;
                            pwNew.print(""+i+" "+j);
                        }
                    }
                }
                pwNew.println("");
            }
            pwNew.close();
            return true;
        }
        catch (IOException ioe) {
            System.out.println(ioe.getMessage());
            return false;
        }

    }
    /**
     * Middle clicks only log to standard output and change nothing.
     */
    public void processMiddle(Point2D mousedPoint) {
        System.out.println("middle-click");
    }

    /**
     * Right click edits align2Vec the same way processLeft edits alignVec, except that the other
     * column's selection is cleared after each toggle, so every right-click pair needs a fresh
     * selection.
     */
    public void processRight(Point2D mousedPoint) {
        for (int i = 0; i < ((Vector)eText.get(sNo)).size(); i++){
            if (((Rectangle2D)((Vector)eTLbounds.get(sNo)).get(i)).contains(mousedPoint)){
                if (lastSelectedF != -1){
                    if (((Vector)align2Vec.get(sNo)).size() <= i) { // make length of vector to be i so that its component i is accesible
                        for (int pl = ((Vector)align2Vec.get(sNo)).size(); pl <= i; pl++) ((Vector)align2Vec.get(sNo)).add(new HashSet());
                    }
                    HashSet ithLine = ((HashSet)((Vector)align2Vec.get(sNo)).get(i));
                    if (ithLine.contains(new Integer(lastSelectedF).toString())){
                        System.out.println("align2 removing i "+i+" j "+lastSelectedF);
                        ithLine.remove(new Integer(lastSelectedF).toString());
                    } else {
                        System.out.println("align2 adding i "+i+" j "+lastSelectedF);
                        ithLine.add(new Integer(lastSelectedF).toString());
                    }
                    lastSelectedF = -1;
                } else {
                    if (lastSelectedE == i) lastSelectedE = -1;
                    else lastSelectedE = i;
                }
            }
        }

        for (int i = 0; i < ((Vector)fText.get(sNo)).size(); i++){
            if (((Rectangle2D)((Vector)fTLbounds.get(sNo)).get(i)).contains(mousedPoint)){
                if (lastSelectedE != -1){
                    if (((Vector)align2Vec.get(sNo)).size() <= lastSelectedE) { // make length of vector to be lastSelectedE so that its component lastSelectedE is accesible
                        for (int pl = ((Vector)align2Vec.get(sNo)).size(); pl <= lastSelectedE; pl++) ((Vector)align2Vec.get(sNo)).add(new HashSet());
                    }
                    HashSet ithLine = ((HashSet)((Vector)align2Vec.get(sNo)).get(lastSelectedE));
                    if (ithLine.contains(new Integer(i).toString())){
                        System.out.println("align2 removing i "+lastSelectedE+" j "+i);
                        ithLine.remove(new Integer(i).toString());
                    } else {
                        System.out.println("align2 adding i "+lastSelectedE+" j "+i);
                        ithLine.add(new Integer(i).toString());
                    }
                    lastSelectedE = -1;
                } else {
                    if (lastSelectedF == i) lastSelectedF = -1;
                    else lastSelectedF = i;
                }
            }
        }
        repaint();
    }

    /**
     * Stops at the first sentence; selections are cleared because their indices belonged to the
     * sentence just left.
     */
    public void previousSentence(){
        if (sNo>0){
            sNo--;
            lastSelectedE = -1;
            lastSelectedF = -1;
        }
        repaint();
    }
    /**
     * No upper bound is checked here: paint loads the next sentence when sNo reaches the cache
     * size, and steps back to the last cached one when the input has no more lines.
     */
    public void nextSentence(){
            sNo++;
            lastSelectedE = -1;
            lastSelectedF = -1;
            repaint();
    }

    /**
     * Builds the window: the canvas inside a ScrollPane in the centre, a column of buttons on the
     * leading side, and a mouse listener that passes clicks on to the handler for each button.
     */
    public static void main(String[] argv) {
        final TestAlign8 ta = new TestAlign8();


        // Both close paths save before exiting, so edits are written whichever way the window goes
        // away; if the save fails the window stays open.
        WindowAdapter windowAdapter = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (ta.SaveAlign()) System.exit(0);
            }
            public void windowClosed(WindowEvent e) {
                if (ta.SaveAlign()) System.exit(0);
            }
        };
        Frame f = new Frame("2D Text");
        f.addWindowListener(windowAdapter);

        ta.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                // Each button mask is tested separately, so a click reporting several buttons runs
                // each matching handler.
                if ((e.getModifiers() & InputEvent.BUTTON1_MASK)
                        == InputEvent.BUTTON1_MASK)
                    ta.processLeft(e.getPoint());
                if ((e.getModifiers() & InputEvent.BUTTON2_MASK)
                        == InputEvent.BUTTON2_MASK)
                    ta.processMiddle(e.getPoint());
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK)
                        == InputEvent.BUTTON3_MASK)
                    ta.processRight(e.getPoint());
            }

        });
        ScrollPane sc = new ScrollPane();
        sc.add(ta);
        // This size is replaced when the frame is packed and sized below.
        sc.setSize(new Dimension(300, 4800));
        f.setLayout(new BorderLayout());
        f.add(sc, BorderLayout.CENTER);

        Panel buttonStepper = new Panel();
        buttonStepper.setLayout(new BoxLayout(buttonStepper, BoxLayout.Y_AXIS));
        JButton nextSentenceButton = new JButton("Next Sentence");
        nextSentenceButton.setActionCommand("NEXT SENTENCE");
        nextSentenceButton.setAlignmentX(Component.CENTER_ALIGNMENT);

        nextSentenceButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                ta.nextSentence();
            }
        });
        buttonStepper.add(nextSentenceButton);

        JButton previousSentenceButton = new JButton("Previous Sentence");
        previousSentenceButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        previousSentenceButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                ta.previousSentence();
            }
        });
        buttonStepper.add(previousSentenceButton);

        JButton closeButton = new JButton("Close Window");
        closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The close button follows the same rule as closing the window: exit only after a
                // successful save.
                if (ta.SaveAlign()) System.exit(0);
            }
        });
        buttonStepper.add(closeButton);

        // BEFORE_LINE_BEGINS puts the buttons on the left in a left-to-right layout.
        f.add(buttonStepper, BorderLayout.BEFORE_LINE_BEGINS);

        // pack lays out the children first; setSize then fixes the frame at 400 by 300.
        f.pack();
        f.setSize(new Dimension(400,300));
        f.setVisible(true);
        // A repaint goes through update, which fits the ScrollPane to the first sentence.
        ta.repaint();

    }
}
