/*
 * Declares a BaseView for a block-based page: blocks are added or removed one at a time, and each
 * collection or button block kind has its own show call. Sections and subsections are opened by
 * URL string, and errors arrive as a code with a Throwable.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.CatalogButtonBlock;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.SectionCollectionBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;
import com.talnemex.tele2.models.bradbury.PageScreen;

public interface PageView extends BaseView {

    void addBlock(BlockAbstract block);

    void showSection(String sectionUrl);

    void showLiveCollection(LiveCollectionBlock block);

    void showVodCollection(VodCollectionBlock block);

    void showSectionCollection(SectionCollectionBlock block);

    void showSubsection(String sectionUrl);

    void showCatalogButton(CatalogButtonBlock block);

    void removeBlock(BlockAbstract block);

    void showPage(PageScreen page);

    void showOption(String itemCode);

    boolean isPageEmpty();

    void showPageError(String code, Throwable ex);

    /**
     * Takes the message first and the Indent second, the reverse of IndentView.showIndentDetails.
     */
    void showPageIndent(String message, Indent indent);
}
