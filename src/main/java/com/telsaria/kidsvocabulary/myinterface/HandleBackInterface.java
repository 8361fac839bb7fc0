/*
 * Declares a single callback that offers a back-key press to a fragment and returns a boolean
 * result.
 */
package com.telsaria.kidsvocabulary.myinterface;

public interface HandleBackInterface {

    //Fragment处理返回键保证不退出Fragment
    boolean onBackPressed();


}
