/*
 * Called with the adapter position of the photo the user tapped.
 */
package com.mivorio.dev898163.app1027278;

public interface PhotoClickListener {
    void onPhotoClick(int position);
}
