/**
 * Holds a selector of optional element name, class and id plus a style. The copying constructor
 * gives each non-null field its own new String or ViewStyle instead of sharing the source's.
 */
final class StyleRule
{
      public String elementName = null;
      public String className = null;
      public String id = null;
      public ViewStyle style;

      public StyleRule(StyleSheet styles)
      {
      }

      public StyleRule(StyleSheet styles, StyleRule source)
      {
         if (source.elementName != null)
            this.elementName = new String(source.elementName);
         if (source.className != null)
            this.className = new String(source.className);
         if (source.id != null)
            this.id = new String(source.id);
         if (source.style != null)
            this.style = new ViewStyle(source.style);
      }
   }
