/*
 * Serializable page of past tickets: a list of nested CustomerHistoryTicket entries, a page size
 * and a PostBackParameter. Each ticket holds a datetime string, an int refund value, an sn string,
 * a BigDecimal total and an int user id.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CustomerHistoryResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<CustomerHistoryTicket> customerHistoryTickets;
    /**
     * The page size is stored apart from the list, and nothing here compares the two, so the list
     * can hold fewer or more entries than pageSize.
     */
    private int pageSize;
    /**
     * Serialized with the result, so PostBackParameter must be serializable whenever this field is
     * non-null.
     */
    private PostBackParameter postBackParameter;

    public CustomerHistoryResult() {
    }

    public List<CustomerHistoryTicket> getCustomerHistoryTickets() {
        return customerHistoryTickets;
    }

    public void setCustomerHistoryTickets(List<CustomerHistoryTicket> customerHistoryTickets) {
        this.customerHistoryTickets = customerHistoryTickets;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public PostBackParameter getPostBackParameter() {
        return postBackParameter;
    }

    public void setPostBackParameter(PostBackParameter postBackParameter) {
        this.postBackParameter = postBackParameter;
    }

    /**
     * Static nested class, so entries carry no reference to an enclosing result and can be built
     * or serialized on their own.
     */
    public static class CustomerHistoryTicket implements Serializable {
        private String datetime;
        /**
         * An int rather than a boolean, with no range enforced here.
         */
        private int refund;
        private String sn;
        private BigDecimal totalAmount;
        private int userId;

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public int getRefund() {
            return refund;
        }

        public void setRefund(int refund) {
            this.refund = refund;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }


    }
}
