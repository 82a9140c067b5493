/*
 * Draws the game's screens onto a SurfaceView, either by locking the SurfaceHolder in renderFrame
 * or through onDraw, as chosen by the constructor flag. The view holds the sprite sheets and
 * shared paints that ScreenPainter, SceneRenderer, BackgroundRenderer, MenuDrawer and
 * LevelOverlayPainter use when drawState hands them this view. Its helpers turn logical units
 * (pixel = scale*unit/60) and sheet units (pixel = scale*unit/6) into pixels and take a 0-8
 * alignment code: alignment/3 picks top, middle or bottom and alignment%3 picks left, centre or
 * right. The text and number helpers measure in one pass and draw in a second, and return the
 * measured width. A size change is recorded in onSizeChanged and passed to
 * LevelState.updateScreenMetrics at the start of the next frame.
 */
package com.garnobex.drillmaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class NumberView extends SurfaceView {
    // Source x offsets of the glyphs of the large text font (four rows in the sheet)
    public static final int[] glyphOffsets={0,30,48,78,108,138,168,198,228,258,288,324,354,384,414,444,474,503,534,
            546,564,594,624,666,696,726,756,786,816,846,876,906,942,990,1020,1050,1080,1092,1104,1116,1140,1164,1176,
            1200,1230,1266,1296,1326,1356,1392,1422,1464,1494,1524,1554,1584,1620,1662,1692,1722,1752,1782,1812,1842,
            1872,1914,1944,1974,2004,2046,2088,2118,2154,2184,2214,2250,2280,2310,2334};
    /**
     * Advance widths in sheet units, indexed by the glyph numbers drawText assigns. Multiplied by
     * 10 they give logical units, so a 24-wide glyph advances x by 240.
     */
    public static final int[] glyphWidths={24,14,24,24,24,24,24,22,24,24,30,24,24,24,24,23,24,24,10,15,24,23,36,24,
            24,24,26,24,24,22,24,28,43,28,24,24,8,10,8,22,20,8,20,24,30,24,24,23,33,24,38,
            24,24,24,24,28,36,24,24,24,24,24,24,25,38,28,26,24,38,40,28,34,24,24,34,24,24,
            19};
    // Source x offsets of the glyphs of the small text font (four rows in the sheet)
    public static final int[] smallGlyphOffsets={0,18,30,48,66,84,102,120,138,156,174,198,216,234,252,270,288,306,
            324,336,348,366,384,408,426,444,462,480,498,516,534,552,576,612,636,660,678,684,696,702,720,738,744,762,
            780,804,822,840,858,882,900,930,948,966,984,1002,1026,1050,1068,1086,1104,1122,1140,1158,1182,1212,1236,
            1254,1272,1302,1332,1356,1380,1398,1416,1440,1458,1476,1494};
    /**
     * Advance widths in sheet units for drawSmallText, indexed the same way as smallGlyphOffsets.
     */
    public static final int[] smallGlyphWidths={16,10,16,16,16,16,16,15,16,16,19,16,15,16,15,15,16,16,6,9,15,15,24,16,16,
            16,16,16,16,15,16,18,26,16,16,16,6,6,6,15,13,6,13,16,19,16,16,15,21,15,26,16,
            16,16,15,17,24,16,16,16,16,15,15,16,26,16,16,16,25,25,18,22,16,16,22,16,15,13};
    // Digits 0-9 and the minus sign of the digit font
    public static final int[] digitOffsets={0,18,30,48,66,84,102,120,138,156,174,192};
    /**
     * Index 10 is the minus sign, which drawNumber selects for '-'.
     */
    public static final int[] digitWidths={18,12,18,18,18,18,18,16,18,18,27};
    // Digits 0-9 of the large digit font
    public static final int[] bigDigitOffsets={0,30,48,78,108,138,168,198,228,258,288};
    /**
     * Widths for the 42-unit-high digits drawn by drawBigNumber.
     */
    public static final int[] bigDigitWidths={30,18,30,30,30,30,30,30,30,30};

    /**
     * None of these bitmaps is assigned in this class, yet the draw helpers use them directly, so
     * each must be set before any helper that reads it runs.
     */
    public Bitmap bonusFrameSprite,levelPreview,previewSprite,doorSprite,buttonsSprite;
    public Bitmap helpSprite,lightsSprite,lavaSprite,waveSprite;
    public Bitmap flameSprite,nutsSprite,fireStoneSprite,tileShadow;
    public Bitmap questionSprite,menuBoySprite,lockSprite,titleSprite;
    public Bitmap iceBrickSprite,startButtonSprite,menuFont,ghostSprite;
    public Bitmap iconSprites,smallIconSprites,digitFont,bigDigitFont;
    public Bitmap textFont,smallFont,smallButtonsSprite,playerSprite,rhino0Sprite;
    public Bitmap rhino1Sprite,rhino2Sprite,behemoth0Sprite,behemoth1Sprite;
    public Bitmap behemoth2Sprite,blockSprites,backdrop,greyButton288,greyButton84;
    public Bitmap greyButton192,greyButton312,greyButton600;
    public Bitmap splashLogo,ozzedSprite,loadingSprite,zoomSprite;
    public Bitmap spiral1Sprite,spiral2Sprite,fireballSprite;
    public Bitmap fireballLightSprite,visionSprite,flashSprite,crossSprite,armSprite;
    public Bitmap levelTypesSprite;
    public Paint textPaint;
    /**
     * Set to true in the constructor and after every frame in renderFrame and onDraw. Nothing in
     * this class reads it.
     */
    public boolean needsRedraw;
    /**
     * Pixels per 60 logical units, which is also pixels per 6 sheet units. Every coordinate
     * conversion divides by it or multiplies by it, so it must be nonzero before drawScaledBitmap
     * or drawBitmapFitted runs.
     */
    public int scale;

    /**
     * Created once in the constructor. drawState passes this view to them on each call, so they
     * draw through its helpers and sheets.
     */
    public ScreenPainter screenPainter;
    public SceneRenderer sceneRenderer;
    public BackgroundRenderer backgroundRenderer;
    public LevelState gameState;
    public TouchState touchState;
    /**
     * Shared paint instances. dimPaint has its colour overwritten by dimScreen and whiteScreen, so
     * its colour depends on which of them ran last.
     */
    public Paint screenPaint,multiplyPaint,filteredMultiplyPaint;
    public Paint plainPaint,ditherPaint,screenDitherPaint,dimPaint;
    public LevelOverlayPainter levelOverlayPainter;
    public MenuDrawer menuDrawer;

    /**
     * Pixel size from the last onSizeChanged, handed to updateScreenMetrics on the next frame.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Volatile because onSizeChanged writes it on the UI thread, while renderFrame, which reads
     * and clears it, can run on a separate drawing thread.
     */
    private volatile boolean sizeChanged;
    /**
     * Stays null in canvas mode. renderFrame dereferences it, so renderFrame is only for surface
     * mode.
     */
    private SurfaceHolder holder = null;
    private boolean drawOnCanvas;

    public NumberView(Context context,boolean drawOnCanvas)
    {
        super(context);
        this.drawOnCanvas=drawOnCanvas;
        // In canvas mode, setWillNotDraw(false) is needed so that onDraw is called at all.
        // Otherwise frames go through the holder in renderFrame.
        if (drawOnCanvas)
            setWillNotDraw(false);
        else
            holder=getHolder();
        needsRedraw=true;
        screenPainter =new ScreenPainter();
        sceneRenderer =new SceneRenderer();
        backgroundRenderer =new BackgroundRenderer();
        screenPaint=new Paint();
        // SCREEN blending only lightens the destination, which suits light and glow sprites.
        PorterDuffXfermode mode=new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        screenPaint.setXfermode(mode);
        multiplyPaint=new Paint();
        PorterDuffXfermode mode2=new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        multiplyPaint.setXfermode(mode2);
        filteredMultiplyPaint=new Paint();
        PorterDuffXfermode mode3=new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        filteredMultiplyPaint.setXfermode(mode3);
        // Bitmap filtering smooths the result when a multiply-blended sprite is scaled.
        filteredMultiplyPaint.setFilterBitmap(true);
        plainPaint=new Paint();
        ditherPaint=new Paint();
        ditherPaint.setAntiAlias(true);
        ditherPaint.setFilterBitmap(true);
        ditherPaint.setDither(true);
        PorterDuffXfermode mode4=new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        screenDitherPaint=new Paint();
        screenDitherPaint.setXfermode(mode4);
        screenDitherPaint.setAntiAlias(true);
        screenDitherPaint.setFilterBitmap(true);
        screenDitherPaint.setDither(true);
        dimPaint=new Paint();
        // No metrics update happens until the first onSizeChanged sets this flag.
        sizeChanged=false;
        levelOverlayPainter =new LevelOverlayPainter();
        menuDrawer =new MenuDrawer();
    }

    /**
     * Draws an integer with the digit font and returns its width in logical units. With a null
     * canvas it only measures, so callers can size a layout before drawing.
     */
    public int drawNumber(Canvas canvas,int value,int x,int y,int spacing,
                          Paint paint,int alignment) {
        int pass;
        int numOfPasses=1;
        if (canvas==null) {
            numOfPasses=1;
        } else {
            numOfPasses=2;
        }
        // Only the vertical part of the alignment is passed to drawBitmapRegion. Each digit is
        // drawn centred on its own midpoint, and the horizontal alignment is applied once to the
        // whole string after pass 0.
        int verticalAnchor=alignment/3;
        int drawAlignment=(verticalAnchor*3)+1;
        // Starting at -spacing cancels the spacing added after the last digit. For example, "42"
        // with spacing 0 measures 180+180 = 360.
        int totalWidth=-spacing;
        String str=""+value;
        for (pass=0;pass<numOfPasses;pass++) {
            int i;
            for (i=0;i<str.length();i++) {
                int ch=str.charAt(i);
                int digit;
                if (ch=='-') {
                    // Slot 10 of the digit tables holds the minus sign.
                    digit=10;
                } else {
                    digit=ch-'0';
                }
                // Only '-' and the digits reach this point, because str comes from an int.
                if (digit>=0 && digit<=10) {
                    if (pass==0) {
                        totalWidth+=(digitWidths[digit]*10)+spacing;
                    } else {
                        // px is the centre of the digit, half its advance past the current x
                        // (width*10/2 = width*5).
                        int px=x+(digitWidths[digit]*5);
                        drawBitmapRegion(canvas,digitFont,px,y,digitOffsets[digit],0,
                                digitOffsets[digit+1]-digitOffsets[digit],24,paint,drawAlignment);
                        x=px+(digitWidths[digit]*5)+spacing;
                    }
                }
            }
            if (pass==0) {
                // Moves the start point left by half or all of the measured width. For 360 units
                // centred at x = 1000, drawing starts at 820.
                switch (alignment%3) {
                    case 0:
                        break;
                    case 1:
                        x-=totalWidth/2;
                        break;
                    case 2:
                        x-=totalWidth;
                        break;
                }
            }
        }
        return totalWidth;
    }

    /**
     * Language 0 selects the English string, and any other value selects the Russian one. Width
     * and measuring work as in drawText.
     */
    public int drawLocalizedText(Canvas canvas,int language,String englishStr,
                                 String russianStr,int x,int y,int spacing,int whitespace,
                                 Paint paint,int alignment) {
        if (language==0) {
            return drawText(canvas,englishStr,x,y,spacing,whitespace,paint,alignment);
        } else {
            return drawText(canvas,russianStr,x,y,spacing,whitespace,paint,alignment);
        }
    }

    /**
     * Draws a string with the large text font and returns its width in logical units. A null
     * canvas runs only the measuring pass. Letters are matched without regard to case, and
     * characters without a glyph advance by whitespace.
     */
    public int drawText(Canvas canvas,String str,int x,int y,int spacing,int whitespace,
                        Paint paint,int alignment) {
        int pass;
        int numOfPasses;
        if (canvas==null) {
            numOfPasses=1;
        } else {
            numOfPasses=2;
        }
        int verticalAnchor=alignment/3;
        int drawAlignment=(verticalAnchor*3)+1;
        int totalWidth=-spacing;
        for (pass=0;pass<numOfPasses;pass++) {
            int i;
            for (i=0;i<str.length();i++) {
                char ch=str.charAt(i);
                int glyph;

                if (ch>='0' && ch<='9') {
                    glyph=ch-'0';               // 0-9 -> 0-9
                } else if (ch>='A' && ch<='Z') {
                    glyph=(ch-'A')+10;          // A-Z -> 10-35
                } else if (ch>='a' && ch<='z') {
                    glyph=(ch-'a')+10;          // a-z -> 10-35
                } else if (ch>='А' && ch<='Я') {
                    // The Cyrillic capitals А to Я are 32 consecutive code points, and Ё lies
                    // outside that range, so it is handled in the switch below.
                    glyph=(ch-'А')+44;          // А-Я -> 44-75
                } else {
                    switch (ch) {
                        case '.':
                            glyph=36;
                            break;
                        case ',':
                            glyph=37;
                            break;
                        case '!':
                            glyph=38;
                            break;
                        case '?':
                            glyph=39;
                            break;
                        case '-':
                            glyph=40;
                            break;
                        case ':':
                            glyph=41;
                            break;
                        case '+':
                            glyph=42;
                            break;
                        case '$':
                            glyph=43;
                            break;
                        case 'Ё':
                            glyph=10+33+33;
                            break;
                        case '=':
                            glyph=10+33+33+1;
                            break;
                        default:
                            // Glyph -1 marks a character without a glyph, such as a space. Both
                            // passes advance it by whitespace instead of drawing it.
                            glyph=-1;
                            break;
                    }
                }
                if (pass==0) {
                    if (glyph>=0) {
                        // For example, "OK" with spacing 20 measures -20 + (240+20) + (240+20) =
                        // 500, since both O (glyph 24) and K (glyph 20) are 24 wide.
                        totalWidth+=(glyphWidths[glyph]*10)+spacing;
                    } else {
                        totalWidth+=whitespace;
                    }
                } else
                if (pass==1) {
                    int curRow=0;
                    if (glyph>=0) {
                        int px=x+(glyphWidths[glyph]*5);
                        int sx=glyphOffsets[glyph];
                        // The font sheet holds four rows of glyphs, 36 units high each
                        if (sx>=1752) {
                            curRow=36*3;
                            sx-=1752;
                        } else 
                        if (sx>=1176) {
                            curRow=36*2;
                            sx-=1176;
                        } else
                        if (sx>=594) {
                            curRow=36;
                            sx-=594;
                        }
                        // The source width comes from the offset table, while x advances by
                        // glyphWidths, so a glyph's cell in the sheet and its advance can differ.
                        // 'A' is 36 wide in the sheet but advances 30.
                        drawBitmapRegion(canvas,textFont,px,y,sx,curRow,glyphOffsets[glyph+1]-glyphOffsets[glyph],
                                36,paint,drawAlignment);
                        x=px+(glyphWidths[glyph]*5);
                    } else {
                        x+=whitespace;
                    }
                    x+=spacing;
                }
            }
            if (pass==0) {
                switch (alignment%3) {
                    case 0:
                        break;
                    case 1:
                        x-=totalWidth/2;
                        break;
                    case 2:
                        x-=totalWidth;
                        break;
                }
            }
        }
        return totalWidth;
    }

    /**
     * Clips in logical units, scaled to pixels with the same scale/60 rule that the draw helpers
     * use.
     */
    public void clipArea(Canvas canvas,int x1,int y1,int x2,int y2) {
        canvas.clipRect((scale*x1)/60,(scale*y1)/60,(scale*x2)/60,(scale*y2)/60);
    }

    /**
     * Takes a rectangle in logical units, scales its corner and size separately to pixels, and
     * fills it with the paint.
     */
    public void fillCell(Canvas canvas,int x1,int y1,int width,int height,Paint paint) {
        int iwidth=(scale*width)/60;
        int iheight=(scale*height)/60;
        int x=(scale*x1)/60;
        int y=(scale*y1)/60;
        canvas.drawRect(x,y,iwidth+x,iheight+y,paint);
    }

    /**
     * Small icons are 30 sheet units square and laid out in one row, so icon n starts at n*30.
     */
    public void drawSmallIcon(Canvas canvas,int icon,int x,int y,Paint paint) {
        // Alignment 4 centres the icon on (x, y), where it covers 300 logical units.
        drawBitmapRegion(canvas,smallIconSprites,x,y,icon*30,0,30,30,paint,1*3+1);
    }

    /**
     * Draws slot 10 of the digit font centred on (x, y), using the same sheet region as the minus
     * sign in drawNumber.
     */
    public void drawSeparator(Canvas canvas,int x,int y,Paint paint) {
        drawBitmapRegion(canvas,digitFont,x,y,digitOffsets[10],0,
                digitOffsets[11]-digitOffsets[10],24,paint,1*3+1);
    }

    /**
     * The destination size is the source size in sheet units times 10 times scale1. A 30-unit-wide
     * cell at scale1 0.5 is drawn 150 logical units wide. scale2 is not used.
     */
    public void drawScaledCell(Canvas canvas,Bitmap bmp,float scale1,float scale2,int x,int y,
                               int srcx,int srcy,int width,int height,Paint renderer,int alignment) {
        drawBitmapCell(canvas,bmp,x,y,(int)((width*scale1)*10),(int)((height*scale1)*10),
                srcx,srcy,width,height,renderer,alignment);
    }

    public void drawScaledBitmap(Canvas canvas,Bitmap bmp,float scale1,float scale2,int x,int y,Paint renderer,int alignment) {
        // Turns the bitmap's pixel size back into sheet units, the reverse of scale*src/6. With
        // scale 60, a 600-pixel bitmap is 60 sheet units wide.
        int width=(bmp.getWidth()*6)/scale;
        int height=(bmp.getHeight()*6)/scale;
        drawBitmapCell(canvas,bmp,x,y,(int)((width*scale1)*10),(int)((height*scale1)*10),
                0,0,width,height,renderer,alignment);
    }

    /**
     * Stretches a source rectangle given in sheet units onto a destination given in logical units,
     * anchored at (x0, y0) by the alignment code. Alignment 4 centres the destination on the point
     * and alignment 8 puts its bottom-right corner there.
     */
    public void drawBitmapCell(Canvas canvas,Bitmap bmp,int x0,int y0,int width,int height,
                               int srcx,int srcy,int srcwidth,int srcheight,Paint renderer,int alignment) {
        width=(scale*width)/60;
        height=(scale*height)/60;
        srcwidth=(scale*srcwidth)/6;
        srcheight=(scale*srcheight)/6;
        srcx=(scale*srcx)/6;
        srcy=(scale*srcy)/6;

        int offsetY=0;
        switch (alignment/3) {
            case 1:
                offsetY=height/2;
                break;
            case 2:
                offsetY=height;
                break;
        }
        int offsetX=0;
        switch (alignment%3) {
            case 1:
                offsetX=width/2;
                break;
            case 2:
                offsetX=width;
                break;
        }
        int x=((scale*x0)/60)-offsetX;
        int y=((scale*y0)/60)-offsetY;
        canvas.drawBitmap(bmp,new Rect(srcx,srcy,srcx+srcwidth,srcy+srcheight),new Rect(x,y,x+width,y+height),renderer);
    }

    /**
     * Copies a sheet region at its natural size: one sheet unit becomes 10 logical units, so
     * source and destination rectangles share one pixel size. (x0, y0) is in logical units and is
     * placed by the alignment code as in drawBitmapCell.
     */
    public void drawBitmapRegion(Canvas canvas,Bitmap bmp,int x0,int y0,
                                 int srcx,int srcy,int srcwidth,int srcheight,Paint renderer,int alignment) {
        int width=(scale*srcwidth)/6;
        int height=(scale*srcheight)/6;
        srcx=(scale*srcx)/6;
        srcy=(scale*srcy)/6;
        int offsetY=0;
        switch (alignment/3) {
            case 1:
                offsetY=height/2;
                break;
            case 2:
                offsetY=height;
                break;
        }
        int offsetX=0;
        switch (alignment%3) {
            case 1:
                offsetX=width/2;
                break;
            case 2:
                offsetX=width;
                break;
        }
        int x=((scale*x0)/60)-offsetX;
        int y=((scale*y0)/60)-offsetY;
        canvas.drawBitmap(bmp,new Rect(srcx,srcy,srcx+width,srcy+height),new Rect(x,y,x+width,y+height),renderer);
    }

    /**
     * Draws the bitmap at its own pixel size with no scaling. Only the anchor point is converted,
     * and alignment offsets come from the bitmap's pixel width and height.
     */
    public void drawBitmapAt(Canvas canvas,Bitmap bmp,int x0,int y0,Paint renderer,int alignment) {
        int width=bmp.getWidth();
        int height=bmp.getHeight();
        switch (alignment/3) {
            case 1:
                height/=2;
                break;
            case 2:
                break;
            default:
                height=0;
                break;
        }
        switch (alignment%3) {
            case 1:
                width/=2;
                break;
            case 2:
                break;
            default:
                width=0;
                break;
        }
        int x=((scale*x0)/60)-width;
        int y=((scale*y0)/60)-height;
        canvas.drawBitmap(bmp,x,y,renderer);
    }

    public void drawBitmapFitted(Canvas canvas,Bitmap img,LevelState state,Paint renderer,Paint renderer2,
                                 boolean keepAspect) {
        int width=(img.getWidth()*6)/scale;
        int height=(img.getHeight()*6)/scale;
        // If the view is larger than the image in either dimension (the sheet size times 10 in
        // logical units), the image is stretched with renderer2. Otherwise it is drawn unscaled,
        // centred, with renderer.
        if (state.viewWidth>width*10 || state.viewHeight>height*10) {
            drawBitmapInto(canvas,img,state,renderer2,keepAspect);
        } else {
            drawBitmapAt(canvas,img,state.viewWidth/2,state.viewHeight/2,renderer,1*3+1);
        }
    }

    public void drawBitmapInto(Canvas canvas,Bitmap img,LevelState state,Paint renderer,
                               boolean keepAspect) {
        int width=(img.getWidth()*6)/scale;
        int height=(img.getHeight()*6)/scale;
        if (keepAspect) {
            // Both ratios use integer division, so a 16:9 image (1) and a 4:3 view (1) compare as
            // equal. When the image is at least as wide as the view, it fills the view width,
            // keeps its proportions, and is centred vertically.
            if ((width/height)>=(state.viewWidth/state.viewHeight)) {
                drawBitmapCell(canvas,img,state.viewWidth/2,state.viewHeight/2,
                        state.viewWidth,(state.viewWidth*height)/width,
                        0,0,width,height,renderer,1*3+1);
            }
        } else {
            // Without aspect keeping, the whole image is stretched over the full view from the
            // top-left corner.
            drawBitmapCell(canvas,img,0,0,state.viewWidth,state.viewHeight,
                    0,0,width,height,renderer,0*3+0);
        }
    }

    
    public void dimScreen(Canvas canvas,LevelState state) {
        // Alpha 0xC0 leaves about a quarter of the scene visible under the dark blue tint.
        dimPaint.setColor(Color.argb(0xFF-0x3F,0x00,0x00+0x20,0x00+0x40));
        fillCell(canvas,0,0,state.viewWidth,state.viewHeight,dimPaint);
    }

    /**
     * pathBudget 1 and 2 draw the background screen, and 3 draws the level screens. For 3,
     * levelStatus 100 and above uses ScreenPainter and 1 uses SceneRenderer. Other values draw
     * nothing.
     */
    public void drawState(Canvas canvas,LevelState state,TouchState touchState) {
        if (state.pathBudget==1 ||
                state.pathBudget==2) {
            backgroundRenderer.draw(this, state, canvas);
        } else
        if (state.pathBudget==3) {
            if (state.levelStatus>=100) {
                screenPainter.drawScreen(this, state, canvas);
            } else
            if (state.levelStatus==1) {
                sceneRenderer.render(this, state, canvas, touchState);
            }
            // The menu is drawn before the overlay, and drawn again on top of it with true when
            // the overlay buttons are active.
            menuDrawer.drawMenu(this, state, state.regions, canvas, false);
            if (state.overlayButtons.active) {
                levelOverlayPainter.drawOverlay(this, canvas, state.overlayButtons, state);
                menuDrawer.drawMenu(this, state, state.regions, canvas, true);
            }
        }
    }

    public void drawFragments(LevelState state,Canvas canvas) {
        // Walks a fixed 128 slots, so every fragments array must hold at least 128 entries. Empty
        // slots are skipped.
        for (int i = 0; i< 128; i++) {
            if (state.fragments.tileCode[i] != LevelState.CELL_EMPTY) {
                // Positions are relative to the camera. Each kind starts a 60-unit column of the
                // sheet counted from CELL_FIRST_BLOCK, and the frame offset is added to it.
                drawBitmapRegion(canvas, blockSprites,
                        (int) state.fragments.x[i] - state.cameraX,
                        (int) state.fragments.y[i] - state.cameraY,
                        ((state.fragments.tileCode[i] - LevelState.CELL_FIRST_BLOCK) * 60) + state.fragments.srcX[i],
                        state.fragments.srcY[i], state.fragments.fragWidth[i], state.fragments.fragHeight[i],
                        null, (1 * 3) + 1);
            }
        }
    }

    /**
     * onDraw reads these fields, so in canvas mode they must be bound before the first draw. A
     * null gameState would fail when a size change is applied.
     */
    public void bindState(LevelState state,TouchState touchState) {
        this.gameState=state;
        this.touchState=touchState;
    }

    /**
     * Same language choice as drawLocalizedText, but drawn with the small font.
     */
    public int drawSmallLocalizedText(Canvas canvas, int language, String englishStr, String russianStr,
                                                 int x, int y, int spacing, int whitespace, Paint paint, int alignment) {
        if (language==0) {
            return drawSmallText(canvas,englishStr,x,y,spacing,whitespace,paint,alignment);
        } else {
            return drawSmallText(canvas,russianStr,x,y,spacing,whitespace,paint,alignment);
        }
    }

    /**
     * Same two-pass measure and draw as drawText, using the small font tables and a sheet with
     * 24-unit rows.
     */
    public int drawSmallText(Canvas canvas,String str,int x,int y,int spacing,int whitespace,
                       Paint paint,int alignment) {
        int pass;
        int numOfPasses;
        if (canvas==null) {
            numOfPasses=1;
        } else {
            numOfPasses=2;
        }
        int verticalAnchor=alignment/3;
        int drawAlignment=(verticalAnchor*3)+1;
        int totalWidth=-spacing;
        for (pass=0;pass<numOfPasses;pass++) {
            int i;
            for (i=0;i<str.length();i++) {
                char ch=str.charAt(i);
                int glyph;
                if (ch>='0' && ch<='9') {
                    glyph=ch-'0';               // 0-9 -> 0-9
                } else if (ch>='A' && ch<='Z') {
                    glyph=(ch-'A')+10;          // A-Z -> 10-35
                } else if (ch>='a' && ch<='z') {
                    glyph=(ch-'a')+10;          // a-z -> 10-35
                } else if (ch>='А' && ch<='Я') {
                    glyph=(ch-'А')+44;          // А-Я -> 44-75
                } else {
                    switch (ch) {
                        case '.':
                            glyph=36;
                            break;
                        case ',':
                            glyph=37;
                            break;
                        case '!':
                            glyph=38;
                            break;
                        case '?':
                            glyph=39;
                            break;
                        case '-':
                            glyph=40;
                            break;
                        case ':':
                            glyph=41;
                            break;
                        case '+':
                            glyph=42;
                            break;
                        case '$':
                            glyph=43;
                            break;
                        case 'Ё':
                            glyph=10+33+33;
                            break;
                        case '=':
                            glyph=10+33+33+1;
                            break;
                        default:
                            glyph=-1;
                            break;
                    }
                }
                if (pass==0) {
                    if (glyph>=0) {
                        totalWidth+=(smallGlyphWidths[glyph]*10)+spacing;
                    } else {
                        totalWidth+=whitespace;
                    }
                }
                else if (pass==1) {
                    int curRow=0;
                    if (glyph>=0) {
                        int px=x+(smallGlyphWidths[glyph]*5);
                        int sx=smallGlyphOffsets[glyph];
                        // The font sheet holds four rows of glyphs, 24 units high each
                        if (sx>=1140) {
                            curRow=24*3;
                            sx-=1140;
                        } else if (sx>=762) {
                            curRow=24*2;
                            sx-=762;
                        } else if (sx>=384) {
                            curRow=24;
                            sx-=384;
                        }
                        drawBitmapRegion(canvas,smallFont,px,y,sx,curRow,
                                smallGlyphOffsets[glyph+1]-smallGlyphOffsets[glyph],
                                24,paint,drawAlignment);
                        x=px+(smallGlyphWidths[glyph]*5);
                    } else {
                        x+=whitespace;
                    }
                    x+=spacing;
                }
            }
            if (pass==0) {
                switch (alignment%3) {
                    case 0:
                        break;
                    case 1:
                        x-=totalWidth/2;
                        break;
                    case 2:
                        x-=totalWidth;
                        break;
                }
            }
        }
        return totalWidth;
    }

    /**
     * Draws the absolute value with the 42-unit-high digit font and returns nothing. It uses the
     * same measure-then-draw passes and alignment handling as drawNumber.
     */
    public void drawBigNumber(Canvas canvas,int value1,int x,int y,int spacing,
                          Paint paint,int alignment) {
        int pass;
        int numOfPasses=1;
        if (canvas==null) {
            numOfPasses=1;
        } else {
            numOfPasses=2;
        }
        // The sign is dropped here. A character outside 0-9 fails the digit check below and is
        // skipped.
        int value=Math.abs(value1);
        int totalWidth=-spacing;
        int verticalAnchor=alignment/3;
        int drawAlignment=(verticalAnchor*3)+1;
        String str=""+value;
        for (pass=0;pass<numOfPasses;pass++) {
            int i;
            for (i=0;i<str.length();i++) {
                int ch=str.charAt(i);
                int digit;
                digit=ch-'0';
                if (digit>=0 && digit<=9) {
                    if (pass==0) {
                        // For example, 10 with spacing 0 measures 180 + 300 = 480 logical units.
                        totalWidth+=(bigDigitWidths[digit]*10)+spacing;
                    } else {
                        int px=x+(bigDigitWidths[digit]*5);
                        drawBitmapRegion(canvas,bigDigitFont,px,y,bigDigitOffsets[digit],0,
                                bigDigitOffsets[digit+1]-bigDigitOffsets[digit],42,paint,drawAlignment);
                        x=px+(bigDigitWidths[digit]*5)+spacing;
                    }
                }
            }
            if (pass==0) {
                switch (alignment%3) {
                    case 0:
                        break;
                    case 1:
                        x-=totalWidth/2;
                        break;
                    case 2:
                        x-=totalWidth;
                        break;
                }
            }
        }
    }

    // Width, height: 60x60
    public void drawIcon(Canvas canvas, int id, int x, int y, Paint paint) {
        // Icon 10 reuses the sheet column at x 540 (slot 9), skipping its top 6 units and drawing
        // 54 units. Cutting 6 from the top moves the centre of the region 3 sheet units down, so y
        // is shifted by 30 logical units to line it up with the uncropped icons.
        if (id==10) {
            drawBitmapRegion(canvas,iconSprites,x,y+30,10*9*6,6,60,54,paint,1*3+1);
        } else {
            // Icon n starts at n*60 sheet units in a single row and is drawn centred on (x, y).
            drawBitmapRegion(canvas,iconSprites,x,y,id*10*6,0,60,60,paint,1*3+1);
        }
    }

    public void whiteScreen(Canvas canvas,LevelState state) {

        // Opaque white. It replaces whatever colour dimScreen left in the shared dimPaint.
        dimPaint.setColor(Color.argb(0xFF,0xFF,0xFF,0xFF));
        fillCell(canvas, 0, 0, state.viewWidth, state.viewHeight, dimPaint);
    }

    /**
     * Draws one frame in surface mode. Pending size changes are applied first, so the renderers
     * see current metrics.
     */
    public void renderFrame(LevelState state,TouchState touchState) {
        if (sizeChanged) {
            sizeChanged = false;
            state.updateScreenMetrics(this.getContext(),viewWidth,viewHeight);
            state.metricsLocked = true;
        }
        // lockCanvas is attempted only while the surface exists. A null canvas skips the frame,
        // though needsRedraw is still set.
        if (holder.getSurface().isValid()) {
            Canvas c=holder.lockCanvas(null);
            if (c!=null) {
                try {
                    // Drawing errors are swallowed so that unlockCanvasAndPost always runs. A
                    // canvas left locked would make every later lockCanvas call fail.
                    drawState(c,state,touchState);
                } catch(Exception e) {
                }
                holder.unlockCanvasAndPost(c);
            }
        }
        needsRedraw=true;
    }

    public void drawBackdrop(Canvas canvas,LevelState state) {
        // The backdrop is stretched to the view width, keeping its aspect ratio, so its height H
        // is viewWidth*bh/bw. hitCount 0 puts its top at y 0, and -7900 moves it up by
        // H-viewHeight.
        drawBitmapCell(canvas, backdrop, 0, state.hitCount * (((state.viewWidth * backdrop.getHeight()) / backdrop.getWidth()) - state.viewHeight) / 7900,
                state.viewWidth, (state.viewWidth * backdrop.getHeight()) / backdrop.getWidth(),
                0, 0, (backdrop.getWidth() * 6) / state.tileSize, (backdrop.getHeight() * 6) / state.tileSize,
                ditherPaint, (0 * 3) + 0);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Only canvas mode draws here. In surface mode the frames come from renderFrame, and this
        // method does nothing.
        if (drawOnCanvas) {
            if (sizeChanged) {
                sizeChanged = false;
                // Same size handling as renderFrame, but reading the bound gameState, outside the
                // try block.
                gameState.updateScreenMetrics(this.getContext(), viewWidth, viewHeight);
                gameState.metricsLocked = true;
            }
            try {
                drawState(canvas,gameState,touchState);
            } catch(Exception e) {
            }
            needsRedraw=true;
        }
    }

    @Override
    public void onSizeChanged(int w,int h,int oldw,int oldh) {
        // Only records the new size. The metrics are recomputed when the next frame starts.
        super.onSizeChanged(w,h,oldw,oldh);
        viewWidth=w;
        viewHeight=h;
        sizeChanged=true;
    }
}
