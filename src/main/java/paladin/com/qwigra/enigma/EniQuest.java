/*
 * Holds one question of a theme as parsed by Gson from the server JSON: its text, three tips,
 * image path, answer type and the answer value for that type. Each JSON key is mapped by
 * @SerializedName. m_tipIsUsed is runtime state that EniFirstScreen sets when the first tip is
 * shown. getImageUrl and hasTip add logic on top of the raw fields.
 */
package paladin.com.qwigra.enigma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import paladin.com.qwigra.net.NetworkRequest;

public class EniQuest {
        @SerializedName("tip1")
        @Expose
        private String tip1;
        @SerializedName("tip2")
        @Expose
        private String tip2;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("ans_text")
        @Expose
        private String ansText;
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("ans_date")
        @Expose
        private String ansDate;
        @SerializedName("ans_num")
        @Expose
        private Integer ansNum;
        @SerializedName("tip3")
        @Expose
        private String tip3;
        @SerializedName("image_url")
        @Expose
        private String imageUrl;
        @SerializedName("ans_type")
        @Expose
        private Integer ansType;
        @SerializedName("eng_theme_id")
        @Expose
        private Integer engThemeId;
        @SerializedName("position")
        @Expose
        private Integer position;
        /**
         * Only setTipUsed changes this, from false to true, and nothing here resets it. Once a
         * quest's tip has been paid for, EniFirstScreen shows it again without charging.
         */
        private boolean m_tipIsUsed=false;
        public boolean isTipIsUsed() {return m_tipIsUsed;}

        public EniQuest (){
        }

        public Integer getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getAnsText() {
            return ansText;
        }

        public void setAnsText(String ansText) {
            this.ansText = ansText;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getAnsDate() {
            return ansDate;
        }

        public void setAnsDate(String ansDate) {
            this.ansDate = ansDate;
        }

        /**
         * EniFirstScreen unboxes this into an int for CreateDigitAnswer and the == comparison in
         * checkWheels, so a null here throws NullPointerException there.
         */
        public Integer getAnsNum() {
            return ansNum;
        }

        public void setAnsNum(Integer ansNum) {
            this.ansNum = ansNum;
        }

        public String getTip3() {
            return tip3;
        }

        public void setTip3(String tip3) {
            this.tip3 = tip3;    }

        /**
         * An empty path stays "" so callers can test isEmpty to hide the image. Otherwise the
         * relative path is appended to the base from NetworkRequest.getIntThemeImagesUrl. A null
         * imageUrl throws NullPointerException here.
         */
        public String getImageUrl() {
            if(imageUrl.isEmpty())
                return "";
            else
                return NetworkRequest.getIntThemeImagesUrl()+imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * EniFirstScreen compares this with int constants, and any value other than 0 or 1 is
         * treated as a text answer.
         */
        public Integer getAnsType() {
            return ansType;
        }

        public void setAnsType(Integer ansType) {
            this.ansType = ansType;
        }

        public Integer getEngThemeId() {
            return engThemeId;
        }

        public void setEngThemeId(Integer engThemeId) {
            this.engThemeId = engThemeId;
        }

        public String getTip1() {
            return tip1;
        }

        public void setTip1(String tip1) {
            this.tip1 = tip1;
        }

        public String getTip2() {
            return tip2;
        }

        public void setTip2(String tip2) {
            this.tip2 = tip2;
        }

        /**
         * Only tip1 decides whether a hint exists; tip2 and tip3 are not consulted. A null tip1
         * throws NullPointerException.
         */
        public boolean hasTip(){
            return !getTip1().isEmpty();
        }

        public void setTipUsed(){
            m_tipIsUsed=true;
        }

}
