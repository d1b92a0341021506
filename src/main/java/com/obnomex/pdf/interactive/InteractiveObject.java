/*
 * Keeps a rectangle in PDF page coordinates, derives a scaled copy of it for display and hit
 * testing, and writes it to JSON. Subclasses supply the type-specific JSON block and the hash
 * string. toJson builds type, page size, bounds, hash and that block. The JSON constructor reads
 * back type, page size and bounds, but not the hash or the block. Every scaled getter and both
 * containsScaledCoords overloads read fields that only setupScale fills, so it must run after the
 * page size and bounds are known.
 */
package com.obnomex.pdf.interactive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InteractiveObject {
    public enum TYPE {
         BOX,
         CROSSWORD
    }

    //json keys
    public static final String K_TYPE = "type";
    public static final String K_PAGE = "page";
    public static final String K_WIDTH = "w";
    public static final String K_HEIGHT = "h";
    public static final String K_BOUNDS = "b";
    public static final String K_X1 = "x1";
    public static final String K_Y1 = "y1";
    public static final String K_X2 = "x2";
    public static final String K_Y2 = "y2";
    public static final String K_DATA = "specData";
    public static final String K_CONTENT = "c";
    public static final String K_HASH = "hash";

    //type string values
    public static final String TYPE_BOX = "BOX";
    public static final String TYPE_CROSSWORD = "CROSSWORD";

    /*
        Types
     */
    public static TYPE typeFromStr(String str)
    {
        // Any string other than "CROSSWORD", including unknown values, maps to BOX. A null string
        // throws NullPointerException.
        if ( str.equals(TYPE_CROSSWORD) )
            return TYPE.CROSSWORD;

        return TYPE.BOX;
    }

    public static String typeToStr(TYPE type)
    {
        // Every value except CROSSWORD maps to "BOX", so this round-trips with typeFromStr. A null
        // type throws NullPointerException from the switch.
        switch (type)
        {
            case CROSSWORD:return TYPE_CROSSWORD;
            default:return TYPE_BOX;
        }
    }

    /*
        Members
     */
    protected boolean mActivated = false;
    protected InteractiveObject.TYPE mType;

    //page related data and corresponding rect (as provided in the json)
    protected int mPageWidth;
    protected int mPageHeight;
    protected int mLeft;
    protected int mTop;
    protected int mRight;
    protected int mBottom;

    /**
     * Filled only by setupScale and zero until it runs.
     */
    protected int mScaledPageWidth;
    protected int mScaledPageHeight;
    protected int mScaledLeft;
    protected int mScaledTop;
    protected int mScaledRight;
    protected int mScaledBottom;
    /**
     * These defaults are not used to compute the scaled rectangle; setupScale overwrites them.
     */
    protected double mScaleX = 1.0;
    protected double mScaleY = 1.0;


    protected Object mOwner;

    /**
     * Cache for getHashString. Later changes to the bounds do not reset it.
     */
    protected String mHashString;

    /*
        Constructors
     */
    public InteractiveObject(TYPE type)
    {
        mType = type;
    }

    public InteractiveObject(TYPE type, int page_width, int page_height, int left, int top, int right, int bottom)
    {
        mType = type;
        setupPageAndRect(page_width, page_height, left, top, right, bottom);
    }

    /**
     * Missing keys throw JSONException. The bounds array is read as [left, top, right, bottom].
     * Unlike setupPageAndRect, nothing here is validated.
     */
    public InteractiveObject(JSONObject obj) throws JSONException
    {
        JSONObject page_obj = obj.getJSONObject(K_PAGE);

        mType = InteractiveObject.typeFromStr(obj.getString(K_TYPE));

        //page
        mPageWidth = page_obj.getInt(K_WIDTH);
        mPageHeight = page_obj.getInt(K_HEIGHT);

        //rect
        JSONArray bounds_arr = obj.getJSONArray(K_BOUNDS);
        mLeft = bounds_arr.getInt(0);
        mTop = bounds_arr.getInt(1);
        mRight = bounds_arr.getInt(2);
        mBottom = bounds_arr.getInt(3);
    }

    /*
        Public
     */
    public void activate()
    {
        mActivated = true;
    }

    public int bottom()
    {
        return mBottom;
    }

    public boolean containsScaledCoords(float x, float y)
    {
        // Inclusive on all four edges: with scaledLeft 10 and scaledRight 20, x = 20 counts as
        // inside.
        return (y>=scaledTop() && y<=scaledBottom() && x>=scaledLeft() && x<=scaledRight());
    }

    public boolean containsScaledCoords(float x, float y, boolean in_page2)
    {
        // Shifts x back by one scaled page width so it becomes relative to this page. For example,
        // with a scaled page width of 500, x = 620 becomes 120.
        if ( in_page2 )
            x-=mScaledPageWidth;

        return containsScaledCoords(x, y);
    }

    public void deactivate()
    {
        mActivated = false;
    }

    protected abstract JSONObject genClassSpecificJsonData()   throws JSONException;

    public abstract String genHashString();

    public Object getOwner() {
        return mOwner;
    }

    public InteractiveObject.TYPE getType() {
        return mType;
    }

    public String getHashString()
    {
        // Computed once on first call. toJson calls genHashString directly and bypasses this
        // cache.
        if ( mHashString==null )
            mHashString = genHashString();

        return mHashString;
    }

    protected final JSONObject getClassSpecificJsonData(JSONObject base_obj)
    {
        // Returns null when the "specData" key is absent.
        return base_obj.optJSONObject(K_DATA);
    }

    public int height()
    {
        return mBottom-mTop;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public int left()
    {
        return mLeft;
    }

    public int pageHeight()
    {
        return mPageHeight;
    }

    public int pageWidth()
    {
        return mPageWidth;
    }

    public int right()
    {
        return mRight;
    }

    public int scaledBottom()
    {
        return mScaledBottom;
    }

    public int scaledHeight()
    {
        return mScaledBottom-mScaledTop;
    }

    public int scaledCenterX()
    {
        // Halves with a right shift, which rounds toward negative infinity: 11 + 20 = 31 gives 15.
        return (scaledLeft()+scaledRight())>>1;
    }

    public int scaledCenterY()
    {
        return (scaledTop()+scaledBottom())>>1;
    }

    public int scaledLeft()
    {
        return mScaledLeft;
    }

    public int scaledPageHeight()
    {
        return mScaledPageHeight;
    }

    public int scaledPageWidth()
    {
        return mScaledPageWidth;
    }

    public int scaledRight()
    {
        return mScaledRight;
    }

    public int scaledTop()
    {
        return mScaledTop;
    }

    public int scaledWidth()
    {
        return mScaledRight-mScaledLeft;
    }

    public void setOwner(Object owner) {
        mOwner = owner;
    }

    protected void setupPageAndRect(int page_width, int page_height, int left, int top, int right, int bottom)
    {
        // Fields are assigned before the check, so they already hold the rejected values when the
        // exception is thrown.
        mPageWidth = page_width;
        mPageHeight = page_height;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;

        //validity check
        if ( (left>right) ||
            (top>bottom) ||
            (page_height<1) ||
            (page_width<1)
        )
            throw new IllegalArgumentException();
    }

    public void setupScale(int composed_width, int composed_height)
    {
        // Each axis scale is composed size over page size. For example, a page 600 wide composed
        // to 1200 gives 2.0, so left 100 becomes 200. Each edge is rounded on its own, so
        // scaledWidth can differ by one from width times the scale.
        mScaleX = (double)composed_width/(double)mPageWidth;
        mScaleY = (double)composed_height/(double)mPageHeight;

        mScaledLeft = (int)Math.round(mScaleX*mLeft);
        mScaledTop = (int)Math.round(mScaleY*mTop);
        mScaledRight = (int)Math.round(mScaleX*mRight);
        mScaledBottom = (int)Math.round(mScaleY*mBottom);

        mScaledPageWidth = (int)Math.round(mScaleX*mPageWidth);
        mScaledPageHeight = (int)Math.round(mScaleY*mPageHeight);
    }

    /**
     * The base implementation reads nothing and reports success. stateToJson below returns null.
     */
    public boolean stateFromJson(JSONObject obj)
    {
        return true;
    }

    public JSONObject stateToJson() throws JSONException
    {
        return null;
    }

    public final JSONObject toJson()
    {
        // Any failure, including one thrown from genHashString or genClassSpecificJsonData, is
        // swallowed and the method returns null. The "specData" entry is omitted when the subclass
        // returns null.
        try
        {
            JSONObject obj = new JSONObject();

            //type
            obj.put(K_TYPE, InteractiveObject.typeToStr(mType));

            //page sizes
            JSONObject page_obj = new JSONObject();
            page_obj.put(K_WIDTH, mPageWidth);
            page_obj.put(K_HEIGHT, mPageHeight);
            obj.put(K_PAGE, page_obj);

            //rect
            JSONArray rect_arr = new JSONArray();
            rect_arr.put(mLeft);
            rect_arr.put(mTop);
            rect_arr.put(mRight);
            rect_arr.put(mBottom);
            obj.put(K_BOUNDS, rect_arr);

            //hash
            obj.put(K_HASH, genHashString());

            //subclass specific
            JSONObject spec_obj = genClassSpecificJsonData();
            if ( spec_obj!=null )
                obj.put(K_DATA, spec_obj);

            return obj;
        } catch (Throwable e)
        {}

        return null;
    }

    public int top()
    {
        return mTop;
    }

    public int width()
    {
        return mRight-mLeft;
    }
}
