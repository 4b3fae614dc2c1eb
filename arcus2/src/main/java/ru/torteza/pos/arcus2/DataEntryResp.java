/*
 * Immutable title and default value that ResponseUtil.parseDataEntryResp builds from a DATA_ENTRY
 * message. Equality, hashing and the text form all use both fields.
 */
package ru.torteza.pos.arcus2;

import java.util.Objects;

public class DataEntryResp {
  private final String title;
  private final String defaultValue;

  /**
   * Both values are stored as given, and either may be null.
   */
  public DataEntryResp(String title, String defaultValue) {
    this.title = title;
    this.defaultValue = defaultValue;
  }

  public String getTitle() {
    return title;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DataEntryResp that = (DataEntryResp) o;
    return Objects.equals(title, that.title) && Objects.equals(defaultValue, that.defaultValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(title, defaultValue);
  }

  @Override
  public String toString() {
    return "DataEntryResp{" + "title='" + title + '\'' + ", defaultValue='" + defaultValue + '\'' + '}';
  }
}
