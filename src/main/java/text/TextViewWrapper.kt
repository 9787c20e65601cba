/*
 * Wraps a TextView that may be null in a single read-only property.
 */
package text

class TextViewWrapper(val view: android.widget.TextView?)
