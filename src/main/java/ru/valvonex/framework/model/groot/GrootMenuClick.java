package ru.valvonex.framework.model.groot;

/**
 * Событие groot'a, трекающее клик в меню
 * 
 */
public class GrootMenuClick extends GrootPageData {

	/**
	 * refPage is passed through to GrootPageData.
	 */
	public GrootMenuClick(int userId, int subsiteId, String refPage) {
		super("menu_click", userId, subsiteId, refPage);
	}
}
