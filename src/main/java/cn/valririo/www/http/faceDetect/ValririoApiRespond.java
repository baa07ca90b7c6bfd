/*
 * Gson model of a face API reply, made of a code, a message and a data node. The data node holds
 * the match candidates and the group_ids list that FaceController.getFaceGroups reads, plus group
 * size, session id and timing. Each candidate carries a confidence score, a face id, a person id
 * and a tag.
 */
package cn.valririo.www.http.faceDetect;

import java.util.List;

public class ValririoApiRespond {

    /**
     * code : 0
     * message : Success
     * data : {"candidates":[{"confidence":50,"face_id":"person_id_999","person_id":"person_name_999","tag":"vip"}],"group_size":1,"session_id":"0c776d286f8448838b614c7d17138722","time_ms":106}
     */

    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class Data {
        /**
         * candidates : [{"confidence":50,"face_id":"person_id_999","person_id":"person_name_999","tag":"vip"}]
         * group_size : 1
         * session_id : 0c776d286f8448838b614c7d17138722
         * time_ms : 106
         */

        private List<Candidate> candidates;
        /**
         * Group ids the service returns for a group-list call. FaceController keeps only those
         * whose prefix matches a user id.
         */
        private List<String> group_ids;
        private int group_size;
        private String session_id;
        private int time_ms;

        public List<Candidate> getCandidates() {
            return candidates;
        }

        public List<String> getGroup_ids() {
            return group_ids;
        }

        public int getGroup_size() {
            return group_size;
        }

        public String getSession_id() {
            return session_id;
        }

        public int getTime_ms() {
            return time_ms;
        }

        public void setCandidates(List<Candidate> candidates) {
            this.candidates = candidates;
        }

        public void setGroup_ids(List<String> group_ids) {
            this.group_ids = group_ids;
        }

        public void setGroup_size(int group_size) {
            this.group_size = group_size;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public void setTime_ms(int time_ms) {
            this.time_ms = time_ms;
        }

        public static class Candidate {
            /**
             * confidence : 50.0
             * face_id : person_id_999
             * person_id : person_name_999
             * tag : vip
             */

            private float confidence;
            private String face_id;
            private String person_id;
            private String tag;

            /**
             * Two candidates are equal when their person_id and tag match; confidence and face_id
             * are ignored. As a result, a set keeps only one of two hits for the same person and
             * tag. person_id must be non-null here and in hashCode. The class must match exactly,
             * so a subclass instance is never equal.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || Candidate.class != o.getClass()) return false;
                Candidate candidate = (Candidate) o;
                return person_id.equals(candidate.person_id) &&
                        (tag != null ? tag.equals(candidate.tag) : candidate.tag == null);
            }

            public float getConfidence() {
                return confidence;
            }

            public String getFace_id() {
                return face_id;
            }

            public String getPerson_id() {
                return person_id;
            }

            public String getTag() {
                return tag;
            }

            @Override
            public int hashCode() {
                // Uses the same two fields as equals: 31 times the person_id hash plus the tag
                // hash, or plus 0 for a null tag. Equal candidates therefore always get the same
                // hash.
                int result = person_id.hashCode();
                result = 31 * result + (tag != null ? tag.hashCode() : 0);
                return result;
            }

            public void setConfidence(float confidence) {
                this.confidence = confidence;
            }

            public void setFace_id(String face_id) {
                this.face_id = face_id;
            }

            public void setPerson_id(String person_id) {
                this.person_id = person_id;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }
        }
    }
}
