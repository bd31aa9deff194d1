package com.ixtetro.smartscene.bean;

/**
 * An entry of the smart scene list.
 */
public class SceneItem {
}
