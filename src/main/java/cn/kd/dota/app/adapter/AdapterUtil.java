package cn.kd.dota.app.adapter;

/**
 * 列表共用的显示方法
 */
public class AdapterUtil {

    /**
     * 秒数显示为时间，例如 3725 -> "1:02:05"，125 -> "02:05"
     */
    public static String stringForTime(int seconds) {
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%02d:%02d", minutes, seconds % 60);
    }
}
