package led.display;

/**
 * 客显接口
 */

public interface LedDisplay {
    /**
     * 发送命令
     */
    void sendCommand(String argsType, String argsNum, String light);

    /**
     * 释放客显
     */
    void release();
}
