package at.ixrelix.murl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;

/**
 * Renders text with the system fonts into the bitmaps of canvases the engine creates. Each canvas
 * owns an ARGB_8888 bitmap of the size it was created with; position and size (in pixels, y down
 * from the top left) give the text rectangle inside it, the whole bitmap by default. Colours are
 * Android colour ints (0xAARRGGBB). Alignment codes: horizontal 0 left, 1 centre, 2 right;
 * vertical 0 top, 1 centre, 2 bottom. A font weight of 600 or more selects the bold style.
 * Calls with an unknown canvas id do nothing.
 */
public class MurlSystemFontHandler
{
  private static class FontCanvas
  {
    Bitmap    mBitmap;
    Canvas    mCanvas;
    TextPaint mPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
    int       mBackgroundColor;
    int       mAlignX,mAlignY;
    float     mPosX,mPosY,mSizeX,mSizeY;
    // Line metrics in pixels; when not set, those of the font
    boolean   mHasMetrics;
    float     mAscent,mDescent,mLeading;
  }
  
  private HashMap<Integer,FontCanvas>   mCanvases=new HashMap<Integer,FontCanvas>();
  private int                           mNextCanvasId=1;
  // The bitmap of the canvas last rendered to
  private Bitmap                        mBitmap;
  
  public MurlSystemFontHandler()
  {
  }
  
  public void Init()
  {
    this.mCanvases.clear();
    this.mBitmap=null;
  }
  
  public void DeInit()
  {
    for (FontCanvas c: this.mCanvases.values())
    {
      c.mBitmap.recycle();
    }
    this.mCanvases.clear();
    this.mBitmap=null;
  }
  
  public int CreateCanvas(int width,int height)
  {
    FontCanvas c=new FontCanvas();
    c.mBitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
    c.mCanvas=new Canvas(c.mBitmap);
    c.mSizeX=width;
    c.mSizeY=height;
    
    int canvasId=this.mNextCanvasId++;
    this.mCanvases.put(canvasId,c);
    return canvasId;
  }
  
  public void DestroyCanvas(int canvasId)
  {
    FontCanvas c=this.mCanvases.remove(canvasId);
    if (c!=null)
    {
      if (this.mBitmap==c.mBitmap)
      {
        this.mBitmap=null;
      }
      c.mBitmap.recycle();
    }
  }
  
  public Object GetBitmap()
  {
    return this.mBitmap;
  }
  
  public void SetColors(int canvasId,int textColor,int backgroundColor)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c!=null)
    {
      c.mPaint.setColor(textColor);
      c.mBackgroundColor=backgroundColor;
    }
  }
  
  public void SetAlignment(int canvasId,int horizontalAlignment,int verticalAlignment)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c!=null)
    {
      c.mAlignX=horizontalAlignment;
      c.mAlignY=verticalAlignment;
    }
  }
  
  public void SetStyle(int canvasId,String typeFace,float fontWeight,float fontSize)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c!=null)
    {
      c.mPaint.setTypeface(Typeface.create(typeFace,(fontWeight>=600) ? Typeface.BOLD : Typeface.NORMAL));
      c.mPaint.setTextSize(fontSize);
    }
  }
  
  public void SetMetrics(int canvasId,float ascent,float descent,float leading)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c!=null)
    {
      c.mHasMetrics=true;
      c.mAscent=ascent;
      c.mDescent=descent;
      c.mLeading=leading;
    }
  }
  
  public void SetPosition(int canvasId,float canvasPosX,float canvasPosY)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c!=null)
    {
      c.mPosX=canvasPosX;
      c.mPosY=canvasPosY;
    }
  }
  
  public void SetSize(int canvasId,float canvasSizeX,float canvasSizeY)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c!=null)
    {
      c.mSizeX=canvasSizeX;
      c.mSizeY=canvasSizeY;
    }
  }
  
  // Clearing fills the whole bitmap with the background colour; otherwise the text is drawn over
  // what is there. Lines are placed as QueryTextSize measures them and aligned in the rectangle.
  public void RenderText(int canvasId,String text,int automaticWordWrap,int clearPreviousCanvas)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c==null)
    {
      return;
    }
    
    if (clearPreviousCanvas!=0)
    {
      c.mBitmap.eraseColor(c.mBackgroundColor);
    }
    
    StaticLayout layout=CreateLayout(c,text,automaticWordWrap);
    float[] metrics=GetMetrics(c);
    float[] size=MeasureLayout(c,layout,text,metrics);
    float top=c.mPosY+(c.mSizeY-size[1])*Factor(c.mAlignY);
    
    for (int i=0; i<layout.getLineCount(); i++)
    {
      int start=layout.getLineStart(i);
      int end=LineEnd(layout,text,i);
      float x=c.mPosX+(c.mSizeX-c.mPaint.measureText(text,start,end))*Factor(c.mAlignX);
      float baseline=top+metrics[0]+i*(metrics[0]+metrics[1]+metrics[2]);
      c.mCanvas.drawText(text,start,end,x,baseline,c.mPaint);
    }
    this.mBitmap=c.mBitmap;
  }
  
  // Returns {width of the widest line, height of all lines}: each line is ascent plus descent
  // high, with the leading between lines
  public float[] QueryTextSize(int canvasId,String text,int automaticWordWrap)
  {
    FontCanvas c=this.mCanvases.get(canvasId);
    if (c==null)
    {
      return new float[] {0,0};
    }
    return MeasureLayout(c,CreateLayout(c,text,automaticWordWrap),text,GetMetrics(c));
  }
  
  // Breaks the text at its line feeds and, with word wrap, at the width of the text rectangle
  private static StaticLayout CreateLayout(FontCanvas c,String text,int automaticWordWrap)
  {
    int width=(automaticWordWrap!=0) ? Math.max(1,(int)c.mSizeX) : 0x100000;
    return new StaticLayout(text,c.mPaint,width,Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,false);
  }
  
  // Returns {ascent, descent, leading} as positive distances
  private static float[] GetMetrics(FontCanvas c)
  {
    if (c.mHasMetrics)
    {
      return new float[] {Math.abs(c.mAscent),Math.abs(c.mDescent),c.mLeading};
    }
    Paint.FontMetrics fm=c.mPaint.getFontMetrics();
    return new float[] {-fm.ascent,fm.descent,fm.leading};
  }
  
  private static float[] MeasureLayout(FontCanvas c,StaticLayout layout,String text,float[] metrics)
  {
    int numLines=layout.getLineCount();
    float width=0;
    for (int i=0; i<numLines; i++)
    {
      width=Math.max(width,c.mPaint.measureText(text,layout.getLineStart(i),LineEnd(layout,text,i)));
    }
    float height=numLines*(metrics[0]+metrics[1])+(numLines-1)*metrics[2];
    return new float[] {width,height};
  }
  
  // The end of a line without its trailing white space and line feed
  private static int LineEnd(StaticLayout layout,String text,int line)
  {
    int start=layout.getLineStart(line);
    int end=layout.getLineEnd(line);
    while ((end>start) && Character.isWhitespace(text.charAt(end-1)))
    {
      end--;
    }
    return end;
  }
  
  // Alignment code 0, 1, 2 as the share of the free space put before the text
  private static float Factor(int alignment)
  {
    return (alignment==1) ? 0.5f : ((alignment==2) ? 1.0f : 0.0f);
  }

}
