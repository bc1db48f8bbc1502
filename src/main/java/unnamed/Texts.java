/*
 * Returns the fixed Vietnamese strings for menus, labels, help, training steps and match results.
 * Each method builds or returns its string on every call, so nothing here keeps state.
 */
package unnamed;

/**
 * The strings the player sees.
 */
public final class Texts {
    public static String itemsTitle() {
        return "Vật phẩm";
    }

    public static String rewardLabel() {
        return "Thưởng";
    }

    /**
     * Begins with a space so that it can be appended straight after an amount.
     */
    public static String currencyUnit() {
        return " xu";
    }

    public static String cameraHint() {
        return "Xem tự do";
    }

    public static String selectKey() {
        return "Chọn";
    }

    public static String closeKey() {
        return "Đóng";
    }

    public static String ok() {
        return "OK";
    }

    public static String cancel() {
        return "Hủy";
    }

    public static String menuContinue() {
        return "Tiếp tục";
    }

    public static String menuItems() {
        // Reuses itemsTitle, so the menu entry reads the same as the items title.
        return itemsTitle();
    }

    public static String menuSpecial() {
        return "Tuyệt chiêu";
    }

    public static String menuSettings() {
        return "Cài đặt";
    }

    public static String menuHelp() {
        return "Trợ giúp";
    }

    public static String menuChat() {
        return "Trò chuyện";
    }

    public static String menuSkipTurn() {
        return "Bỏ lượt";
    }

    public static String menuLeave() {
        return "Thoát";
    }

    public static String menuTraining() {
        return "Luyện tập";
    }

    /**
     * The label ends with the switch's state from onOff, so a menu entry built with it shows the
     * value as it was when the menu opened.
     */
    public static String trajectoryTint(boolean on) {
        return new StringBuffer().append("Tô tối: ").append(onOff(on)).toString();
    }

    public static String cameraLock(boolean on) {
        return new StringBuffer().append("Khóa camera: ").append(onOff(on)).toString();
    }

    private static String onOff(boolean on) {
        return on ? "BẬT" : "TẮT";
    }

    /**
     * Lines are split by \n. The keys match Player.handleAimInput: 2 and 8 aim, 4 and 6 walk, and
     * 5 held charges while its release fires.
     */
    public static String help() {
        return "2/8: góc bắn\n4/6: di chuyển\nGiữ 5: lấy lực, thả: bắn\nPhím trái: menu\nPhím phải: xem tự do";
    }

    public static String leavingMessage() {
        return "Đang rời trận...";
    }

    /**
     * The training steps, like help, put their line breaks inside the text with \n.
     */
    public static String trainingStep1() {
        return "Dùng 4 và 6\nđể di chuyển.";
    }

    public static String trainingStep2() {
        return "Giữ 5 để lấy lực,\nthả ra để bắn.\nHãy bắn rơi mục tiêu!";
    }

    public static String trainingStep3() {
        return "Mở Vật phẩm và\ndùng bình máu.";
    }

    public static String trainingStep4() {
        return "Hoàn thành luyện tập!";
    }

    public static String trainingTarget() {
        return "Mục tiêu";
    }

    public static String roomTitle() {
        return "Phòng chờ";
    }

    public static String drawResult() {
        return "HÒA";
    }

    public static String teamOneWin() {
        return "ĐỘI 1 THẮNG";
    }

    public static String teamTwoWin() {
        return "ĐỘI 2 THẮNG";
    }
}
