/*
 * Holds one ad record (app number, image and playURL), filled from the JSON list that the API
 * interfaces request.
 */
package Model;

    public class AdsDataModel {

        /**
         * Integer rather than int, so app stays null when the JSON omits it.
         */
        private Integer app;
        private String image;

        public String getPlayURL() {
            return playURL;
        }

        public void setPlayURL(String playURL) {
            this.playURL = playURL;
        }

        private String playURL ;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Integer getApp() {
            return app;
        }

        public void setApp(Integer app) {
            this.app = app;
        }
    }
