// Stand-in for the core banking framework's FieldType (outside code that cannot be had).
package com.torravio.dto.management;

public enum FieldType {
    INNER_SELECT
}
