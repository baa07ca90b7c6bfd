/*
 * Settings record for a queue number type whose identity is its projectName alone. Equals and
 * hashCode ignore every other field, so two settings with the same projectName but different uid
 * count as equal in sets and maps. toString lists all fields, the two local flags included.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

import com.google.gson.annotations.Expose;

public class SyncQueueNumberTypeSetting extends Entity {

    private int minPeopleNumber;
    private int maxPeopleNumber;
    private String tablePrefix;
    private int maxTableCount;
    private String projectName;
    private int projectTime;
    private int type;
    private int id;
    private int userId;
    private long uid;

    /**
     * Transient keeps it out of Java serialization, and Gson skips transient fields by default
     * too.
     */
    @Expose(deserialize = false, serialize = false)
    private transient boolean isDelete;

    @Expose(deserialize = false, serialize = false)
    private boolean isLocal;

    @Override
    public String toString() {
        return "SyncQueueNumberTypeSetting{" +
                "minPeopleNumber=" + minPeopleNumber +
                ", maxPeopleNumber=" + maxPeopleNumber +
                ", tablePrefix='" + tablePrefix + '\'' +
                ", maxTableCount=" + maxTableCount +
                ", projectName='" + projectName + '\'' +
                ", projectTime=" + projectTime +
                ", type=" + type +
                ", id=" + id +
                ", userId=" + userId +
                ", uid=" + uid +
                ", isDelete=" + isDelete +
                ", isLocal=" + isLocal +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncQueueNumberTypeSetting that = (SyncQueueNumberTypeSetting) o;

        return projectName != null ? projectName.equals(that.projectName) : that.projectName == null;
    }

    @Override
    public int hashCode() {
        // A null projectName hashes to 0, matching equals, where two null names are equal.
        int result = 0;
        if(projectName!=null){
            result = projectName.hashCode();
        }
        return result;
    }
}
