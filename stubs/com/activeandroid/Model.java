/* Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: the entity base class. */
package com.activeandroid;

public abstract class Model {
}
