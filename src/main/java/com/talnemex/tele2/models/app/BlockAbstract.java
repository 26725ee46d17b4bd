/*
 * Base model of a block filled from JSON: id, type, layout, titles, data id, deprecated links and
 * request parameters. Instance type checks compare mType to GROUP_TYPE constants, and layout
 * checks compare the layout to GROUP_LAYOUT constants, both ignoring case. createBlockKey builds a
 * BlockKey from a showcase id, this block's id, an app version and paid types from VodParamUtils.
 * It stores that key, so getBlockKey returns null until createBlockKey has run at least once.
 */
package com.talnemex.tele2.models.app;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.util.VodParamUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BlockAbstract {
    public static final String GROUP_TYPE_SELECTION = "content_vod_selection";
    public static final String GROUP_TYPE_SECTIONS = "content_vod_selections";
    public static final String GROUP_TYPE_CONTENT_LIVE = "content_live";
    public static final String GROUP_LAYOUT_CAROUSEL = "carousel";
    public static final String GROUP_LAYOUT_TAPE = "tape";
    public static final String GROUP_LAYOUT_GRID = "grid";
    public static final String GROUP_LAYOUT_ALONE = "alone";
    public static final String GROUP_LAYOUT_FOOTER_BUTTON = "footer_button";
    public static final String GROUP_TYPE_CONTENT_VOD = "content_vod";
    public static final String GROUP_TYPE_RECOMMENDED_LIVE = "recomended_live";
    public static final String GROUP_TYPE_RECOMMENDED_TELE2 = "recomended_t2";
    public static final String FAVORITE_BLOCK_ID_VOD = "block_id_vod";
    public static final String FAVORITE_BLOCK_ID_LIVE = "block_id_live";
    public static final String FAVORITE_BLOCK_ID_PURCHASE = "block_id_purchase";
    public static final String GROUP_TYPE_BANNER_BBL = "banner_bbl";
    public static final String GROUP_TYPE_BANNER_IVI = "banner_ivi";
    public static final String GROUP_TYPE_CATALOG_BUTTON = "catalog_button";
    public static final String GROUP_TYPE_FIRST_RECOMMENDED = "first_recomended";
    private static final int INVALID_APP_VERSION = -1;

    @SerializedName("id")
    private String mId;
    @SerializedName("type")
    private String mType;
    @SerializedName("layout")
    private String mLayout;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("catalog_title")
    private String mCatalogTitle;
    @SerializedName("data_id")
    private String mDataId;
    @SerializedName("data_link")
    @Deprecated
    private String mDataLink;
    @SerializedName("catalog_link")
    @Deprecated
    private String mCatalogLink;
    /**
     * Set to an empty list by the constructor, which Gson uses. It stays empty when the JSON has
     * no data_parameters key.
     */
    @SerializedName("data_parameters")
    private List<HttpParam> mDataParams;
    /**
     * Has no JSON name annotation. It is assigned only by createBlockKey.
     */
    private BlockKey mBlockKey;

    public BlockAbstract() {
        mDataParams = new ArrayList<>();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getType() {
        return mType;
    }

    public void setType(final String type) {
        mType = type;
    }

    public String getLayout() {
        return mLayout;
    }

    public void setLayout(final String layout) {
        mLayout = layout;
    }

    public String getId() {
        return mId;
    }

    /**
     * Never returns null: a missing catalog title becomes "".
     */
    public String getCatalogTitle() {
        return Strings.nullToEmpty(mCatalogTitle);
    }

    @Deprecated
    public String getDataLink() {
        return mDataLink;
    }

    @Deprecated
    public void setDataLink(final String dataLink) {
        mDataLink = dataLink;
    }

    @Deprecated
    public String getCatalogLink() {
        return mCatalogLink;
    }

    @Override
    public String toString() {
        return "GroupAbstract{" +
               "mId='" + mId + '\'' +
               ", mTitle='" + mTitle + '\'' +
               ", mType='" + mType + '\'' +
               ", mLayout='" + mLayout + '\'' +
               '}';
    }

    /**
     * Requires the exact same runtime class, then compares type, title, data link and catalog
     * link, null-aware. Id, layout, data id and parameters do not take part, so blocks with
     * different ids but the same four values are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final BlockAbstract that = (BlockAbstract) o;

        if (mType != null ? !mType.equals(that.mType) : that.mType != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
            return false;
        }
        if (mDataLink != null ? !mDataLink.equals(that.mDataLink) : that.mDataLink != null) {
            return false;
        }
        return mCatalogLink != null ? mCatalogLink.equals(that.mCatalogLink) : that.mCatalogLink == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps equal blocks at equal hashes.
        int result = mType != null ? mType.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDataLink != null ? mDataLink.hashCode() : 0);
        result = 31 * result + (mCatalogLink != null ? mCatalogLink.hashCode() : 0);
        return result;
    }

    public BlockKey getBlockKey() {
        return mBlockKey;
    }

    /**
     * Overwrites any key from an earlier call. Each call builds a new BlockKey and makes it the
     * one getBlockKey returns.
     */
    public BlockKey createBlockKey(final String showcaseId,
                                   final int iviAppVersion) {
        // Paid types come from VodParamUtils.getPaidTypes, which is handed this whole block.
        final String[] paidTypes = VodParamUtils.getPaidTypes(this);
        mBlockKey = new BlockKey(showcaseId, mId, iviAppVersion, paidTypes);
        return mBlockKey;
    }

    public List<HttpParam> getDataParams() {
        return mDataParams;
    }


    public void setId(final String id) {
        mId = id;
    }


    /**
     * Static and case-sensitive, unlike the instance isLayout checks. "Grid" fails here but passes
     * isLayoutGrid, and null fails both.
     */
    public static boolean isSupportBlockLayout(final String blockLayout){
        return GROUP_LAYOUT_CAROUSEL.equals(blockLayout) ||
               GROUP_LAYOUT_TAPE.equals(blockLayout) ||
               GROUP_LAYOUT_GRID.equals(blockLayout) ||
               GROUP_LAYOUT_ALONE.equals(blockLayout) ||
               GROUP_LAYOUT_FOOTER_BUTTON.equals(blockLayout);
    }


    /**
     * equalsIgnoreCase returns false for a null mType, so a block with no type matches no type
     * check.
     */
    public boolean isSelectionBlock() {
        return GROUP_TYPE_SELECTION.equalsIgnoreCase(mType);
    }

    public boolean isVodBlock() {
        return GROUP_TYPE_CONTENT_VOD.equalsIgnoreCase(mType);
    }

    public boolean isLiveBlock() {
        return GROUP_TYPE_CONTENT_LIVE.equalsIgnoreCase(mType);
    }

    public boolean isSectionsBlock() {
        return GROUP_TYPE_SECTIONS.equalsIgnoreCase(mType);
    }

    public boolean isFooterButtonBlock() {
        return GROUP_TYPE_CATALOG_BUTTON.equalsIgnoreCase(mType);
    }

    public boolean isLayoutCarousel() {
        return GROUP_LAYOUT_CAROUSEL.equalsIgnoreCase(getLayout());
    }

    public boolean isLayoutTape() {
        return GROUP_LAYOUT_TAPE.equalsIgnoreCase(getLayout());
    }

    public boolean isLayoutGrid() {
        return GROUP_LAYOUT_GRID.equalsIgnoreCase(getLayout());
    }

    public boolean isLayoutAlone() {
        return GROUP_LAYOUT_ALONE.equalsIgnoreCase(getLayout());
    }

    public boolean isLayoutFooterButton() {
        return GROUP_LAYOUT_FOOTER_BUTTON.equalsIgnoreCase(getLayout());
    }

    /**
     * Needs a tape layout and a VOD or selection type. For example, layout "tape" with type
     * "content_vod" gives true, and layout "carousel" with the same type gives false.
     */
    public boolean isSupportEndless() {
        return isLayoutTape() && (isVodBlock() || isSelectionBlock());
    }
}
