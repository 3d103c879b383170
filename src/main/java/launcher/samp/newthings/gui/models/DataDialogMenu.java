/*
 * Holds one menu entry as three mutable fields: an int id, an int for the button image and the
 * button label. Each field has a getter and a setter, and the constructor takes the id first, then
 * the image, then the label.
 */
package launcher.samp.newthings.gui.models;

public class DataDialogMenu {
    private int imgDrawableButton;
    private String nameButton;
    private int id;

    public DataDialogMenu(int id,int imgDrawableButton, String nameButton) {
        this.id = id;
        this.imgDrawableButton = imgDrawableButton;
        this.nameButton = nameButton;
    }

    public int getImgDrawableButton() {
        return imgDrawableButton;
    }

    public void setImgDrawableButton(int imgDrawableButton) {
        this.imgDrawableButton = imgDrawableButton;
    }

    public String getNameButton() {
        return nameButton;
    }

    public void setNameButton(String nameButton) {
        this.nameButton = nameButton;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
