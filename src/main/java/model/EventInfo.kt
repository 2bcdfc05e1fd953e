/*
 * Plain holder of an event popup's fields; every text defaults to empty and both device flags to
 * false.
 */
package model

/**
 * Event popup read from the event list. Dates are yyyyMMddHHmm strings; the flags say on which
 * device kinds the popup shows.
 */
class EventInfo {
    var title: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var url: String = ""
    var isShowPhone: Boolean = false
    var isShowTablet: Boolean = false
}
