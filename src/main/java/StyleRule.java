final class StyleRule
{
      public String label = null;
      public String summary = null;
      public String key = null;
      public ViewStyle details;

      public StyleRule(StyleSheet styles)
      {
      }

      /**
       * Copies strings into fresh instances and details into a new ViewStyle. Fields that are null
       * in source stay null, and source must not be null.
       */
      public StyleRule(StyleSheet styles, StyleRule source)
      {
         if (source.label != null)
            this.label = new String(source.label);
         if (source.summary != null)
            this.summary = new String(source.summary);
         if (source.key != null)
            this.key = new String(source.key);
         if (source.details != null)
            this.details = new ViewStyle(source.details);
      }
   }
