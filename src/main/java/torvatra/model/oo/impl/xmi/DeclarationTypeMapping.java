package torvatra.model.oo.impl.xmi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelRepositoryReference;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.util.StringHelper;

/**
 * Declaration type mapping.
 * <p>
 * Helper class to hold and access declaration types.
 */
public class DeclarationTypeMapping
{
   /** Log handler. */
   private static final Logger log = Logger.getLogger(DeclarationTypeMapping.class);
   /** Log information. */
   protected LogInformation logInfo;
   /** Support force type correction. */
   private boolean forceCorrectUnknownTypes;
   /** Declaration type parser. */
   private DeclarationTypeParser declarationParser;
   /** Declaration type mapping (map file reference id to declaration type reference). */
   private Map<XMIDeclarationType, String> referenceTypeMapping;
   /** Declaration type mapping (map declaration type reference id to declaration). */
   private Map<String, IDeclarationType> declarationTypeMapping;
   /** Declaration reference type mapping (map declaration type to declaration type reference id). */
   private Map<IDeclarationType, String> typeReferenceMapping;
   /** Extends mapping (map declaration type reference id to extends type). */
   private Map<String, IExtends> extendsMapping;
   /** Exception mapping (map declaration type reference id to exception type). */
   private Map<String, IException> exceptionMapping;
   /** Declaration type stack. */
   private Stack<IDeclarationType> types;
   /** List of all new or unresolved declarations, which needs to be resolved. */
   private List<IDeclarationType> newDeclarationTypeList;

   /**
    * Constructor.
    *
    * @param logInfo
    *           Logger input
    * @param forceCorrectUnknownTypes
    *           Support force type correction
    */
   public DeclarationTypeMapping(LogInformation logInfo, boolean forceCorrectUnknownTypes)
   {
      this.logInfo = logInfo;
      this.forceCorrectUnknownTypes = forceCorrectUnknownTypes;
      this.declarationParser = new DeclarationTypeParser(logInfo);
      this.declarationTypeMapping = new ConcurrentHashMap<String, IDeclarationType>();
      this.referenceTypeMapping = new ConcurrentHashMap<XMIDeclarationType, String>();
      this.typeReferenceMapping = new ConcurrentHashMap<IDeclarationType, String>();
      this.extendsMapping = new ConcurrentHashMap<String, IExtends>();
      this.exceptionMapping = new ConcurrentHashMap<String, IException>();
      this.types = new Stack<IDeclarationType >();
      // Every type created in createDeclarationType is added here. resolve() rewrites these in
      // place after the full XMI is read.
      this.newDeclarationTypeList = new ArrayList<IDeclarationType>(); // Keep list, used after full XMI is loaded
   }

   /**
    * Creates an XMI declaration type.
    *
    * @param reference
    *           File reference
    * @param association
    *           Element reference
    * @return Declaration type
    */
   public IDeclarationType createDeclarationTypeReference(String reference, String association)
   {
      // Create an XMIDeclarationType as a reference to the real type
      XMIDeclarationType type = new XMIDeclarationType(reference, association);
      // Each placeholder is recorded with its file reference id so resolve() can attach the real
      // type to it later.
      referenceTypeMapping.put(type, reference);
      return type;
   }

   /**
    * Creates an declaration type.
    *
    * @param type
    *           Real type
    * @param referentType
    *           Referenced type (could be NULL)
    * @param primitiveTypeFound
    *           flag if a primitive type was already found
    * @return Declaration type
    */
   public IDeclarationType createDeclarationType(String type, String referentType, boolean primitiveTypeFound)
   {
      // Null or blank input yields null. registerType relies on this by skipping the push when the
      // type is null.
      if ((type == null) || (type.trim().length() == 0))
      {
         return null;
      }
      String typeToParse = StringHelper.trimRight(type, ':');
      // An empty generic suffix is dropped, e.g. "a::List<>" becomes "a::List".
      if (typeToParse.endsWith("<>"))
      {
         typeToParse = typeToParse.substring(0, typeToParse.length() - 2);
      }
      // Handle types with a path
      if (typeToParse.indexOf("::") >= 0)
      {
         // Create a new declaration type
         IDeclarationType t = null;
         // Only with forced correction. The "JDK 5.0 Classes::" segment is removed and the
         // remaining "::" become '.'. The result no longer contains "::", yet it still passes
         // through the branches below.
         if ((forceCorrectUnknownTypes) && (typeToParse.indexOf("JDK 5.0 Classes::") >= 0))
         {
            typeToParse = StringHelper.replace(
               StringHelper.replace(typeToParse, "JDK 5.0 Classes::", ""), "::", ".");
         }
         // Primitive and data types keep only the last "::" segment, e.g. "p::q::int" becomes
         // "int".
         if (   (primitiveTypeFound)
             || ("DataType".equalsIgnoreCase(referentType))
             || ("PrimitiveType".equalsIgnoreCase(referentType))
            )
         {
            List<String> elementList = StringHelper.splitAsList(typeToParse, "::");
            if ((elementList != null) && (elementList.size() > 0))
            {
               typeToParse = elementList.get(elementList.size() -1);
               log.debug(logInfo, "Use primitive type " + typeToParse);
            }
            t = new DeclarationTypeImpl(typeToParse);
         }
         else
         if (typeToParse.indexOf('<') >= 0)
         {
            // Parse template parameters
            log.debug(logInfo, "Parse type " + typeToParse + "...");
            try
            {
               // Only the part after the last "::" goes to the parser; the path is prepended again
               // afterwards. E.g. "pkg::List<T>" parses "List<T>", and the type becomes
               // "pkg::List" with a generic part of T.
               int idx = typeToParse.lastIndexOf("::");
               if (idx > 0)
               {
                  String typeName = typeToParse.substring(idx + 2);
                  t = declarationParser.parseType(typeName);
                  String typePath = typeToParse.substring(0, idx);
                  log.debug(logInfo, "Setting type together [" + typePath + "] / [" + t.getType() + "], generic:" + t.getGenericType());
                  t.setType(typePath + "::" +t.getType()); // Add the type to the import path
               }
               else
               {
                  // A type starting with "::" (idx 0) is kept raw without parsing.
                  t = new DeclarationTypeImpl("");
                  t.setType(typeToParse);
               }
            }
            catch(ParseException e)
            {
               log.debug(logInfo, "Could not parse, set raw type", e);
               t = new DeclarationTypeImpl(typeToParse);
            }
         }
         else
         {
            t = new DeclarationTypeImpl(typeToParse);
         }
         // Path-bearing types are queued so resolve() can strip root prefixes and turn "::" into
         // '.'.
         newDeclarationTypeList.add(t);
         return t;
      }

      // Create type from string, like
      // - type<type<type>>[]
      // - type<type, type>[][]
      try
      {
         IDeclarationType t = declarationParser.parseType(typeToParse);
         newDeclarationTypeList.add(t);
         return t;
      }
      catch(ParseException e)
      {
         // The fallback uses the original type string, not the trimmed typeToParse.
         log.error(logInfo, "Could not parse type: " + type + "!", e);
         // Create a simple declaration type
         IDeclarationType t = new DeclarationTypeImpl(type);
         newDeclarationTypeList.add(t);
         return t;
      }
   }

   /**
    * Creates an extends object.
    *
    * @param reference
    *           Reference to search
    * @return Extends object
    */
   public IExtends createExtends(String reference)
   {
      // One IExtends per reference id. Repeated calls share the instance, so resolve() fixes its
      // type once for every user.
      IExtends result = extendsMapping.get(reference);
      if (result != null)
      {
         return result;
      }
      // The placeholder type is replaced in resolve() if no real type was set before then.
      IDeclarationType extendsType = createDeclarationTypeReference(reference, null);
      result = new ExtendsImpl(extendsType, null);
      extendsMapping.put(reference, result);
      log.debug(logInfo, "Add extends type (" + reference + ", " + result.hashCode() + "): " + result.getType() + "(" + result.getType().hashCode() + ")");
      return result;
   }

   /**
    * Creates an exception object.
    *
    * @param reference
    *           Reference to search
    * @return Exception object
    */
   public IException createException(String reference)
   {
      // Same caching as createExtends: one IException per reference id.
      IException result = exceptionMapping.get(reference);
      if (result != null)
      {
         return result;
      }
      IDeclarationType exceptionType = createDeclarationTypeReference(reference, null);
      result = new ExceptionImpl(exceptionType, null);
      exceptionMapping.put(reference, result);
      log.debug(logInfo, "Add exception type (" + reference + ", " + result.hashCode() + "): " + result.getType() + "(" + result.getType().hashCode() + ")");
      return result;
   }

   /**
    * Register an interface template binding.
    *
    * @param i
    *           Template interface to bind
    * @param templateBindingTypeOrg
    *           Type to bind (could be NULL)
    * @param referentType
    *           referent type
    * @param templatePos
    *           Template position
    */
   public void registerInterfaceTemplateBinding(IType i, String templateBindingTypeOrg, String referentType, int templatePos)
   {
      // Register the new type
      String templateBindingType = StringHelper.trimRight(templateBindingTypeOrg, ':');
      // Splits at the last ':' or, failing that, the last '.'. E.g. "java::util::List" gives the
      // package "java::util:" (with one trailing ':') and the type "List".
      int idx = templateBindingType.lastIndexOf(':');
      if (idx < 0)
      {
         idx = templateBindingType.lastIndexOf('.');
      }
      // Bindings without a separator, or with one only at position 0, are ignored.
      if (idx > 0)
      {
         // Get the import package and the type to replace
         String importPackage = templateBindingType.substring(0, idx);
         String typeToReplace = templateBindingType.substring(idx + 1);

         // Get old interface name
         // E.g. test.C#T
         String name = i.getName();
         String oldName = name;

         // Save the old, current declaration type
         IDeclarationType oldType = types.peek();
         log.debug(logInfo, "Register interface template bind (" + oldType + ")/" + templateBindingType + "...");

         // Get the referenced name (internal mapping for that name)
         String reference = typeReferenceMapping.get(oldType);

         // "java.lang" don't need to be mapped to internal torvatra types
         // but we need to update the template type
         // => keep the current declaration type
         if (   (importPackage.toLowerCase().indexOf("java.lang") < 0)
             && (importPackage.toLowerCase().indexOf("java::lang") < 0)
            )
         {
            // Create a new type to bind
            // E.g.:
            // - name: test.C#T
            // - new type: test.A<T>
            // => update to test.C#test.A<T>
            name = StringHelper.replace(name, typeToReplace, templateBindingType);
            // E.g. name "test.C#T" with binding "test.A<T>" becomes "test.C#test.A<T>".
            i.setName(name);

            // Add stereotype information
            IMetaDataReferences r = i.getMetaDataReferences();
            if (r == null)
            {
               r = new MetaDataReferencesImpl();
               i.setMetaDataReferences(r);
            }
            if (!r.hasStereotype(XMIModelListener.TEMPLATE_BINDING))
            {
               // Add template information
               r.addStereotype(XMIModelListener.TEMPLATE_BINDING);
            }

            // Create a new type to bind
            IDeclarationType newType = createDeclarationType(i.getName(), null, false);

            // Set the new type
            if (reference == null)
            {
               log.error(logInfo, "No type found to reference (" + reference + "):" + newType.toString() + "!");
            }
            else
            {
               // Create type reference, which will be resolved in resolve later on
               if (!declarationTypeMapping.containsKey(reference))
               {
                  log.debug(logInfo, "Create type reference: " + reference);
                  newType = createDeclarationTypeReference(reference, null);
               }
            }

            // Without a reference id there is nothing to map; the maps take no null keys or values
            if (reference != null)
            {
               // Save the mapping of declaration type to reference id
               // => replace declaration type with new created type
               typeReferenceMapping.put(newType, reference);

               // Update declaration type mapping
               // => overwrite the connection between the reference (id) and the real element
               declarationTypeMapping.put(reference, newType);
            }

            // Replace the top object with the new one
            types.pop();
            types.push(newType);

            log.debug(logInfo, "(" + templatePos + ") Add update type (" + reference + "): " + oldName + "(" + oldType + ") -> " + newType);
         }
         else
         {
            log.debug(logInfo, "(" + templatePos + ") Ignore type: " + oldName + " -> " + oldType);
         }
      }
   }

   /**
    * Register an interface template binding type.
    *
    * @param i
    *           Template type
    * @param reference
    *           Template reference
    * @param templatePos
    *           Template position
    */
   public void registerInterfaceTemplateBindingType(IType i, String reference, int templatePos)
   {
      // Get declaration type
      IDeclarationType currentType = types.peek();
      // Concatenation copies the current name, so the log shows it as it was before the changes
      // below.
      String oldType = currentType.getType() + ""; // Clone
      String fullName = i.getFullqualifiedName();

      if (reference == null)
      {
         String packageName = i.getPackageName();
         // Without a reference, only the first template position is handled. Positions are
         // 1-based, hence get(templatePos - 1).
         if (templatePos <= 1)
         {
            if (currentType.getGenericType() != null)
            {
               // Set value
               IGenericType g = currentType.getGenericType();
               if (g.getTypeArguments() != null)
               {
                  IGenericTypeArgument a = (IGenericTypeArgument) g.getTypeArguments().get(templatePos - 1);
                  IDeclarationType w = a.getWildcardType();
                  // Wildcard ("any") arguments are left as they are.
                  if (IGenericTypeArgument.GenericEnumType.ANY.equals(a.getGenericEnumType()))
                  {
                     log.debug(logInfo, "(" + templatePos + ") Any generic type (" + reference + "): " + oldType + " -> " + currentType);
                  }
                  else
                  if (   (fullName == null)
                      || (   (w.getType() == null)
                          || (w.getType().indexOf('.') >= 0)
                         )
                     )
                  {
                     // No name found
                     log.debug(logInfo, "(" + templatePos + ") No type found to reference (" + reference + "): " + fullName + " [" + oldType + "]");
                  }
                  else
                  {
                     if (!packageName.endsWith("."))
                     {
                        // These java.lang names stay unqualified. Any other name gets the
                        // interface's package, e.g. package "test" and argument "A" give "test.A".
                        if (   ("String".equals(w.getType()))
                            || ("Boolean".equals(w.getType()))
                            || ("Character".equals(w.getType()))
                            || ("Byte".equals(w.getType()))
                            || ("Short".equals(w.getType()))
                            || ("Integer".equals(w.getType()))
                            || ("Long".equals(w.getType()))
                            || ("Float".equals(w.getType()))
                            || ("Double".equals(w.getType()))
                            || ("Object".equals(w.getType()))
                           )
                        {
                           IDeclarationType type = createDeclarationType(w.getType(), null, false);
                           type.setParent(a);
                           a.setWildcardType(type);
                        }
                        else
                        {
                           IDeclarationType type = createDeclarationType(packageName + "." + w.getType(), null, false);
                           type.setParent(a);
                           a.setWildcardType(type);
                        }
                        log.debug(logInfo, "(" + templatePos + ") Set2 type (" + reference + "): " + oldType + " -> " + currentType);
                     }
                  }
               }
               else
               {
                  log.error(logInfo, "No generic type arguments to reference (" + reference + "): " + fullName + " [" + oldType + "]");
               }
            }
            else
            {
               // No old value found
               log.debug(logInfo, "No generic type found to reference (" + reference + "): " + fullName + " [" + oldType + "]");
            }
         }
         log.debug(logInfo, "(" + templatePos + ") Set type (" + reference + "): " + oldType + " -> " + currentType + " (package:" + packageName + ")");
         return;
      }

      // Set value
      IDeclarationType t = declarationTypeMapping.get(reference);
      if ((t == null) && (reference != null))
      {
         // Create a new type reference and resolve it later in resolve(List, List)
         t = createDeclarationTypeReference(reference, null);
      }
      if (currentType.getGenericType() != null)
      {
         // Set value
         IGenericType g = currentType.getGenericType();
         if (g.getTypeArguments() != null)
         {
            IGenericTypeArgument a = (IGenericTypeArgument) g.getTypeArguments().get(templatePos - 1);
            IDeclarationType w = a.getWildcardType();
            // Same skip rule as above: an already qualified or empty argument type is not
            // replaced.
            if (   (t == null)
                || ( (w.getType() == null)
                  || (w.getType().indexOf('.') >= 0))
               )
            {
               // No name found
               log.debug(logInfo, "(" + templatePos + ") No type found to reference (" + reference + "): " + fullName + " [" + oldType + "]");
            }
            else
            {
               a.setWildcardType(t);
               log.debug(logInfo, "(" + templatePos + ") Set type (" + reference + "): " + oldType + " -> " + currentType);
            }
         }
         else
         {
            log.error(logInfo, "No generic type arguments to reference (" + reference + "): " + fullName + " [" + oldType + "]");
         }
      }
      else
      {
         // No old value found
         log.error(logInfo, "No generic type found to reference (" + reference + "): " + fullName + " [" + oldType + "]");
      }
      log.debug(logInfo, "Add update type (" + reference + ", " + templatePos + "): " + oldType + " -> " + currentType);
   }

   /**
    * Register a type.
    *
    * @param t
    *           Type to register
    * @param reference
    *           Reference name
    */
   public void registerType(IType t, String reference)
   {
      IDeclarationType type = createDeclarationType(t.getFullqualifiedName(), null, false);
      // These checks only log. Registration below happens either way.
      if (!declarationTypeMapping.containsKey(reference))
      {
         if (typeReferenceMapping.containsKey(type))
         {
            String parent = "";
            if (t.getParent() != null)
            {
               parent = t.getParent().getName();
            }
            log.warn(logInfo, "Error: " + type + ", " + reference + ": " + t.getFullqualifiedName() + " in [" + parent + "]!");
         }
      }
      else
      if (!typeReferenceMapping.containsKey(type))
      {
         log.warn(logInfo, "Error: " + type + ", " + reference);
      }

      if (type != null)
      {
         // Every registered type is pushed. The template-binding methods work on the top of this
         // stack.
         types.push(type);
         if (reference != null)
         {
            typeReferenceMapping.put(type, reference);
            log.debug(logInfo, "Add " + type + ", " + reference + " (from " + t.getFullqualifiedName() + ").");
            // The first type registered for a reference id wins; later registrations do not
            // replace it.
            if (!declarationTypeMapping.containsKey(reference))
            {
               declarationTypeMapping.put(reference, type);
            }
         }
      }
   }

   /**
    * Resolve the declaration type list.
    *
    * @param refs
    *           List of {@link IModelRepositoryReference}'s
    * @param ignoreRootPathList
    *           is the ignoreRootPathList for all types
    */
   public void resolve(List<IModelRepositoryReference> refs, List<String> ignoreRootPathList)
   {
      log.debug(logInfo, "Resolve types...");
      log.increaseHierarchyLevel(logInfo);

      // Update the new declaration types, if there are unresolved root path prefixes
      // Note: This could happen when several resources like repositories or profiles
      //   refer to the same root path element
      if ((refs != null) && (refs.size() > 0) && (newDeclarationTypeList != null) && (newDeclarationTypeList.size() > 0))
      {
         // Get root path prefix list
         List<String> rootPathPrefixList = new ArrayList<String>();
         for (IModelRepositoryReference ref : refs)
         {
            String rootPathPrefix = ref.getRootPathPrefix();
            if ((rootPathPrefix != null) && (rootPathPrefix.trim().length() > 0))
            {
               rootPathPrefixList.add(rootPathPrefix);
            }
         }

         // Update the declarations
         log.debug(logInfo, "Root path prefix list: " + rootPathPrefixList);

         for (IDeclarationType t : newDeclarationTypeList)
         {
            // Each prefix is applied in turn to the same type, and every pass re-reads the current
            // type name.
            for (String rootPathPrefix : rootPathPrefixList)
            {
               String oldType = t.getType();
               String newType = oldType;
               // The ignore check depends only on the prefix, not on the type. For an ignored
               // prefix, only leading ':' and '.' are trimmed.
               if (containRootPath(ignoreRootPathList, rootPathPrefix))
               {
                  // Ignore the true root path
                  log.debug(logInfo, "Ignore root path : " + rootPathPrefix);
                  newType = StringHelper.trimLeft(StringHelper.trimLeft(oldType, ':'), '.');
               }
               else
               if ((t.getType() != null) && (t.getType().startsWith(rootPathPrefix)))
               {
                  log.debug(logInfo, "Cut root path : " + rootPathPrefix);
                  // Cut the root prefix path
                  newType = StringHelper.trimLeft(
                     StringHelper.trimLeft(
                        oldType.substring(rootPathPrefix.length(), oldType.length()),
                        ':'
                     ),
                     '.'
                  );
               }

               // Self replace all ':' signs by '.'
               newType = StringHelper.replace(newType, "::", ".");

               t.setType(newType);
               log.debug(logInfo, "Update type from [" + oldType + "] to [" + t.getType() + "]");

               // Set new value to parent object (if it is a known parent)
               if (t.getParent() != null)
               {
                  if (t.getParent() instanceof IException)
                  {
                     ((IException)t.getParent()).setName(t.getType());
                  }
                  else
                  if (t.getParent() instanceof IExtends)
                  {
                     ((IExtends)t.getParent()).setName(t.getType());
                  }
                  else
                  if (t.getParent() instanceof IImplement)
                  {
                     ((IImplement)t.getParent()).setName(t.getType());
                  }
               }
            }
         }
      }

      // Resolve the type mapping
      for (XMIDeclarationType t : referenceTypeMapping.keySet())
      {
         String reference = referenceTypeMapping.get(t);
         if (reference != null)
         {
            // Resolve reference
            IDeclarationType type = declarationTypeMapping.get(reference);
            if (type != null)
            {
               log.debug(logInfo, "Resolved type " + reference + " to " + type + "(" + type.hashCode() + ")");
            }
            else
            {
               log.warn(logInfo, "Could not resolve type " + reference);
            }
            // An unresolved id sets null, so the placeholder keeps reporting its refType as its
            // name.
            t.setModelElement(type);
         }
      }

      // Resolve the extends mapping
      for (String reference : extendsMapping.keySet())
      {
         IExtends e = extendsMapping.get(reference);
         // Only entries still holding a placeholder are replaced with the mapped type.
         if (e.getType() instanceof XMIDeclarationType)
         {
            IDeclarationType type = declarationTypeMapping.get(reference);
            e.setType(type);
            if (log.isDebugEnabled())
            {
               log.debug(logInfo, "Resolved extend type " + reference + " to " + e + "(" + Objects.hashCode(type) + ")");
            }
         }
      }

      // Resolve the exception mapping
      for (String reference : exceptionMapping.keySet())
      {
         IException e = exceptionMapping.get(reference);
         if (e.getType() instanceof XMIDeclarationType)
         {
            IDeclarationType type = declarationTypeMapping.get(reference);
            e.setType(type);
            // The exception name follows the resolved type name; an id never registered as a type
            // resolves to none and keeps the name.
            if (type != null)
            {
               e.setName(type.getType());
            }
            if (log.isDebugEnabled())
            {
               log.debug(logInfo, "Resolved exception type " + reference + " to " + e + "(" + Objects.hashCode(type) + ")");
            }
         }
      }

      // Balances the increaseHierarchyLevel call at the start of this method.
      log.decreaseHierarchyLevel(logInfo);
   }

   /**
    * Check if the identifier <code>p</code>
    * contains a root path (<code>p</code> starts with one of the root path entries in the
    * given list <code>ignoreRootPathList</code>).
    *
    * @param ignoreRootPathList
    *           Root path list
    * @param p
    *           Path to check
    * @return TRUE is the variable <code>p</code> contains a root path
    */
   protected boolean containRootPath(List<String> ignoreRootPathList, String p)
   {
      for (String rootPath : ignoreRootPathList)
      {
         // Check if p starts with root path and the next character is '.' or ':'
         if (p.length() > rootPath.length())
         {
            if (p.startsWith(rootPath)
                && ((p.charAt(rootPath.length()) == '.') || (p.charAt(rootPath.length()) == ':')))
            {
               return true;
            }
         }
         else
         if (p.length() <= rootPath.length())
         {
            if (p.startsWith(rootPath))
            {
               return true;
            }
         }
      }
      return false;
   }
}
