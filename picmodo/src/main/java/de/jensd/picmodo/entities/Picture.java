/*
 * Describes one stored picture: the folder and file name of its copy under the storage home, its
 * source, shot date, description, a deleted mark, and links to categories, flags and one license.
 * Id and creation data come from BaseEntity. Categories and flags are many-to-many lists fetched
 * eagerly with the picture, and each starts empty so a new picture can take entries before it is
 * stored. The thumbnail is transient, so it lives on the object only and is never written to the
 * database.
 */
package de.jensd.picmodo.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.scene.image.Image;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
public class Picture extends BaseEntity {

    private String description;
    private String origin;
    private String originalPicture;
    private String pictureFileName;
    /**
     * A folder below the storage home in the form /yyyy/MM/dd, as the tests check. toString joins
     * it to the file name with a slash.
     */
    private String picturePath;
    @Temporal(TemporalType.TIMESTAMP)
    private Date shotDate;
    /**
     * Marks a picture as moved to the trash while its row stays; the deleted and not-deleted
     * queries split on this flag.
     */
    private boolean isDeleted;
    @ManyToMany(fetch = FetchType.EAGER)
    private List<Category> categories = new ArrayList<>();
    @ManyToMany(fetch = FetchType.EAGER)
    private List<PictureFlag> flags = new ArrayList<>();
    @ManyToOne
    private PictureLicense pictureLicense;
    // Only held while pictures are imported; never stored.
    @Transient
    private Image thumbnailImage;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOriginalPicture() {
        return originalPicture;
    }

    public void setOriginalPicture(String originalPicture) {
        this.originalPicture = originalPicture;
    }

    public String getPictureFileName() {
        return pictureFileName;
    }

    public void setPictureFileName(String pictureFileName) {
        this.pictureFileName = pictureFileName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public Date getShotDate() {
        return shotDate;
    }

    public void setShotDate(Date shotDate) {
        this.shotDate = shotDate;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * There is no duplicate check, so adding the same category twice leaves two entries in the
     * list.
     */
    public void addCategory(Category category) {
        categories.add(category);
    }

    public void removeAllCategories() {
        categories.clear();
    }

    public List<PictureFlag> getFlags() {
        return flags;
    }

    public void addFlag(PictureFlag flag) {
        flags.add(flag);
    }

    public void removeAllFlags() {
        flags.clear();
    }

    public PictureLicense getPictureLicense() {
        return pictureLicense;
    }

    public void setPictureLicense(PictureLicense pictureLicense) {
        this.pictureLicense = pictureLicense;
    }

    public Image getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(Image thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    @Override
    public String toString() {
        // With id 5, path /x and file a.jpg this prints Picture[id=5, /x/a.jpg]. A picture that is
        // not yet stored prints id=null.
        return "Picture[id=" + getId() + ", " + picturePath + "/" + pictureFileName + "]";
    }
}
