package com.talnemex.tele2.db;

/**
 * Projections for reading the content tables back. Every name must match a column created in
 * DatabaseHelper.
 */
public final class ColumnNames {

    /**
     * Spans two tables: the first block is from indent, and the block after the comment is from
     * service_description (title exists only there). Any query using it must return both tables'
     * columns together.
     */
    public static final String[] INDENT_COLUMNS = {
            "indent_id",
            "trial",
            "status",
            "start_at",
            "end_at",
            "service_id",
            "ivi_content_id",
            "paid_type",
            "image_url",
            "price",
            "sort",
            "app_metric_name",
            "subscribe",

            //из описания услуг
            "list_description",
            "detail_description",
            "title",
            "description_status",
            "btn_visible",
            "detail_sub_title",
            "disconnect_title",
            "disconnect_description",
            "disconnect_button",
            "connect_title",
            "connect_button",
            "connect_description",
            "error_message",
            "refresh_text",
            "refresh_button"
    };

    /**
     * Колонки для таблицы
     */
    public static final String[] CHANNEL_COLUMNS = {
            "channel_id",
            "image_url",
            "live_url",
            "ndvr_depth",
            "ndvr_url",
            "number",
            "screenshot_url",
            "title",
            "wide_screen"
    };

    //Из таблицы epg
    public static final String[] EPG_COLUMNS = {
            "program_id",
            "title"
    };

    /**
     * Like INDENT_COLUMNS, this joins service with service_description. Note that service_id is
     * TEXT in service but INTEGER in service_description.
     */
    public static final String[] SERVICE_COLUMNS = {
            //из services
            "service_id",              //Тип String
            "priority",                //Тип int
            "trial",
            "subscribe",
            "recurring",
            "image_url",               //Тип String - URL на картинку
            "price",
            "sort",                    //Тип int.
            "app_metric_name",         //Название услуги на латинице для отправки метрике

            //из описания услуг
            "list_description",
            "detail_description",         //Описание услуги общее
            "title",                      //Название услуги в приложении
            "description_status",         //Статус описания услуги
            "btn_visible",
            "detail_sub_title",           //Дополнительное описание услуги
            "disconnect_title",
            "disconnect_description",
            "disconnect_button",
            "connect_title",             //Заголовок при подключении услуги
            "connect_button",
            "connect_description",       //Описание при подключении услуги
            "error_message",             //Сообщение в случае ошибки сервиса
            "refresh_text",
            "refresh_button"
    };
}
