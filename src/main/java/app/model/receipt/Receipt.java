/*
 * Serializable receipt summary; the image bytes are transient, so they are not kept when the
 * receipt is serialized.
 */
package app.model.receipt;

import java.io.Serializable;

public class Receipt implements Serializable {

    public String title;
    public String merchant;
    public String date;
    public String amountText;

    public transient byte[] imageBytes;

}
