package cn.valririo.www.vo;

/**
 * Told when the image of a product row is tapped (the wholesale product search list), with the
 * product's uid.
 */
public interface ProductImageClickListener {

    void onImageClick(long productUid);
}
