package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.objects.InitSceneResponseModel;

/**
 * Reply of the host to InitSceneRequest (command 120): the whole scene (tables, pending orders)
 * and the marks the next SyncRequest starts from.
 */
public class InitSceneResponse extends BaseResponse {
    /**
     * 场景数据
     */
    private InitSceneResponseModel SceneData;
    /**
     * 场景数据的时间戳（UTC）
     */
    private String SceneTime;
    /**
     * 之后拉取变更时携带的SyncId
     */
    private long SyncId;
    /**
     * 服务器重启标识
     */
    private long ServerBoot;

    public InitSceneResponseModel getSceneData() {
        return SceneData;
    }

    public void setSceneData(InitSceneResponseModel sceneData) {
        SceneData = sceneData;
    }

    public String getSceneTime() {
        return SceneTime;
    }

    public void setSceneTime(String sceneTime) {
        SceneTime = sceneTime;
    }

    public long getSyncId() {
        return SyncId;
    }

    public void setSyncId(long syncId) {
        SyncId = syncId;
    }

    public long getServerBoot() {
        return ServerBoot;
    }

    public void setServerBoot(long serverBoot) {
        ServerBoot = serverBoot;
    }
}
