/*
 * Holds BatchInvoiceParam, a plain bean for one bill's part of a batch invoice message: the bill's
 * id and type, its invoice data as a list of strings, and client credentials. Each field is read
 * and written only through its getter and setter, with no checks or defaults, so any field left
 * unset stays null.
 */
package kd.data.idi.mq;

import java.util.List;

/**
 * 发票消息
 */
public class IDIMqMessagePublisher {

    /**
     * 批量发票消息中一张单据的发票数据
     */
    public static class BatchInvoiceParam {

        private String billId;

        /**
         * The list is kept by reference, so the caller's later changes show through the getter.
         */
        private List<String> invoiceDataStrList;

        private String clientId;

        private String secret;

        private String billType;

        private String bxdKey;

        public String getBillId() {
            return billId;
        }

        public void setBillId(String billId) {
            this.billId = billId;
        }

        public List<String> getInvoiceDataStrList() {
            return invoiceDataStrList;
        }

        public void setInvoiceDataStrList(List<String> invoiceDataStrList) {
            this.invoiceDataStrList = invoiceDataStrList;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }

        public String getBxdKey() {
            return bxdKey;
        }

        public void setBxdKey(String bxdKey) {
            this.bxdKey = bxdKey;
        }
    }
}
