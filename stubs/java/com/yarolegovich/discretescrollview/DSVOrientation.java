// Stand-in for discrete-scrollview's DSVOrientation (com.yarolegovich.discretescrollview), written for this project.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
