package app.dravibex;

/**
 * 닫기 버튼 모드
 */
public enum CloseButtonMode {
    /**
     * Mode constants carry no data; compare them by constant.
     */
    ALL,
    CLOSE_ONLY,
    CLOSE_EXCEPT,
    DISABLE
}
