/*
 * An Item carrying an immutable key of type K, fixed at construction.
 */
package model;

import vc.Item;

public abstract class KeyedItem<K, T> extends Item<T> {

    public final K key;

    public KeyedItem(K key){
        this.key = key;
    }

    public K getKey(){
        return key;
    }
}
