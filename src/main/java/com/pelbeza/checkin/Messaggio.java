/*
 * Mutable holder for one message as shown by MessaggiAdapter: a numeric timestamp, a code, a
 * title, the body text and a read flag, each with a getter and a setter.
 */
package com.pelbeza.checkin;

public class Messaggio {


        /**
         * MessaggiAdapter reads these digits as yyyyMMddHHmmss in GMT, so this is a formatted date
         * packed into a long rather than an epoch count.
         */
        private long timestamp;
        private String n_code;
        private String  titolo;
        private String messaggio;
        /**
         * MessaggiAdapter treats only "X" as read.
         */
        private String  letto;

        public Messaggio(long timestamp, String n_code, String titolo, String messaggio, String letto) {
                this.timestamp = timestamp;
                this.n_code = n_code;
                this.titolo = titolo;
                this.messaggio = messaggio;
                this.letto = letto;
        }

        public long getTimestamp() {
                return timestamp;
        }

        public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
        }

        public String getN_code() {
                return n_code;
        }

        public void setN_code(String n_code) {
                this.n_code = n_code;
        }

        public String getTitolo() {
                return titolo;
        }

        public void setTitolo(String titolo) {
                this.titolo = titolo;
        }

        public String getMessaggio() {
                return messaggio;
        }

        public void setMessaggio(String messaggio) {
                this.messaggio = messaggio;
        }

        public String getLetto() {
                return letto;
        }

        public void setLetto(String letto) {
                this.letto = letto;
        }

}
