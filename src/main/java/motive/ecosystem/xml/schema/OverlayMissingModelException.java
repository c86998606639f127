package motive.ecosystem.xml.schema;

/**
 * Thrown when the EcoModel referenced by an overlay cannot be found
 * while loading that overlay.
 */
public class OverlayMissingModelException extends RuntimeException
{
   /**
    * Unchecked, so extractInto can throw it without declaring it.
    */
   public OverlayMissingModelException()
   {
      super();
   }

   public OverlayMissingModelException(String msg)
   {
      super(msg);
   }
}
