/*
 * Keeps a process-wide, lazily built cache of toolbar shortcuts. The first getShortcutInfos call
 * reads item triples from DeviceConfig or the default_toolbar array into ToolbarItemInfo objects.
 * It then parses each intent uri, building an AppListEntry list and a map from intent to
 * ShortcutTarget; later calls only reload titles. The component getters and findShortcutTarget
 * build the cache when it is empty, and clearAll empties every list so the next call rebuilds.
 * Iteration over the target map holds a shared lock; the getters take none.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import cn.belrotor.launcher2.util.Logger;
import mobi.espier.launcher6.R;

public class ShortcutRegistry
{
   /**
    * An empty list is the build signal, so every getter tests its size.
    */
   private static ArrayList shortcutInfos = new ArrayList();
   /**
    * Filled once per build from the entries' intent components by getShortcutComponents.
    */
   private static ArrayList shortcutComponents = new ArrayList();
   /**
    * Holds components of items whose component string had a "/"; filled while loading.
    */
   private static ArrayList toolbarComponents = new ArrayList();
   /**
    * Item cap, replaced by DeviceConfig.toolbarIconsNumber when that is positive; clearAll does
    * not reset it.
    */
   public static int maxToolbarItems = 4;
   /**
    * Parsed triples in config order; buildShortcutInfos removes those whose uri fails to parse.
    */
   private static ArrayList toolbarInfos = new ArrayList();
   /**
    * Maps each parsed intent to its component and title key; lookups scan every key rather than
    * hashing.
    */
   private static HashMap shortcutTargets = new HashMap();
   /**
    * Guards iteration of shortcutTargets in findShortcutTarget and getShortcutName.
    */
   private static final Object lock = new Object();

   // The toolbar array holds triples: intent uri, "package/class", title resource name
   private static void loadToolbarInfos( Context context )
   {
      DeviceConfig config = DeviceConfig.getInstance( context );
      String[] configured = config.defaultToolbar;
      String[] items = configured;
      // A null device list falls back to the bundled default_toolbar array.
      if ( configured == null )
      {
         items = context.getResources().getStringArray( R.array.default_toolbar );
      }

      int length = items.length;
      // A length not divisible by 3 is logged and nothing is added, so shortcutInfos stays empty
      // and the next getter tries to load again.
      if ( length % 3 != 0 )
      {
         Logger.log( "obtainToolbarInfosFromXML", "===number is error==" );
      }
      else {
         if ( config.toolbarIconsNumber > 0 )
         {
            maxToolbarItems = config.toolbarIconsNumber;
         }

         // The cap is three entries per item: with 4 items, 12 entries, four triples.
         if ( length > maxToolbarItems * 3 )
         {
            length = maxToolbarItems * 3;
         }

         // Stepping by 3 reads items[i + 2]; the capped length stays a multiple of 3, in bounds.
         for ( int i = 0; i < length; i += 3 )
         {
            ToolbarItemInfo info = new ToolbarItemInfo();
            info.intentUri = items[i];
            String component = items[i + 1];
            info.titleKey = items[i + 2];
            parseComponent( component, info );
            // The browser theme item gets a fixed search intent uri in place of the configured
            // one; its component is kept.
            if ( "mobi.espier.THEME.Browser".equals( info.className ) )
            {
               info.intentUri = "http://www.google.com/search#Intent;action=android.intent.action.VIEW;S.type=shortcut.browser.espier;end";
            }

            toolbarInfos.add( info );
            // Items without a parsed package add no ComponentName, so this list can be shorter
            // than toolbarInfos.
            if ( info.packageName != null )
            {
               toolbarComponents.add( new ComponentName( info.packageName, info.className ) );
            }
         }
      }
   }

   // Splits "package/class"; a class starting with "." is relative to the package
   private static void parseComponent( String component, ToolbarItemInfo info )
   {
      String[] parts = component.split( "/" );
      // Fewer than two parts leaves both names null, and parts after the second are ignored.
      // Example: "com.a/.Main" gives package com.a and class com.a.Main, while "com.a/com.b.Main"
      // keeps com.b.Main.
      if ( parts.length >= 2 )
      {
         info.packageName = parts[0];
         if ( parts[1].startsWith( "." ) )
         {
            info.className = info.packageName + parts[1];
         }
         else
         {
            info.className = parts[1];
         }
      }
   }

   public static ArrayList getShortcutInfos( Context context )
   {
      // An empty list, at first use or after clearAll, triggers a full build; otherwise only
      // titles are re-read from current resources.
      if ( shortcutInfos.size() <= 0 )
      {
         buildShortcutInfos( context );
      }
      else
      {
         refreshTitles( context );
      }

      // Returns the shared static list itself, not a copy.
      return shortcutInfos;
   }

   /**
    * The next getter call rebuilds from configuration.
    */
   static void clearAll()
   {
      shortcutInfos.clear();
      shortcutComponents.clear();
      toolbarComponents.clear();
      toolbarInfos.clear();
      shortcutTargets.clear();
   }

   private static void refreshTitles( Context context )
   {
      if ( toolbarInfos.size() > 0 && shortcutInfos.size() > 0 )
      {
         Resources resources = context.getResources();
         String packageName = context.getPackageName();

         // Titles are matched by index; buildShortcutInfos drops the entry of an item whose uri
         // did not parse, so the two lists stay in step.
         for ( int i = 0; i < toolbarInfos.size(); ++i )
         {
            if ( i < shortcutInfos.size() )
            {
               int identifier = resources.getIdentifier( ((ToolbarItemInfo)toolbarInfos.get(i)).titleKey, "string", packageName );
               // An unknown title key gives identifier 0 and leaves the existing title in place.
               if ( identifier != 0 )
               {
                  ((AppListEntry)shortcutInfos.get(i)).setTitle( resources.getString( identifier ) );
               }
            }
         }
      }
   }

   private static void buildShortcutInfos( Context context )
   {
      loadToolbarInfos( context );
      if ( toolbarInfos.size() > 0 )
      {
         Resources resources = context.getResources();
         String packageName = context.getPackageName();

         for ( int i = 0; i < toolbarInfos.size(); ++i )
         {
            ToolbarItemInfo info = (ToolbarItemInfo)toolbarInfos.get(i);
            AppListEntry item = new AppListEntry();
            // Every entry gets the build time as its timestamp, is marked fixed, and gets rank 50.
            item.setTime( (new Date()).getTime() );
            item.setFixed( true );
            item.setRank( 50 );

            Intent intent;
            try
            {
               intent = Intent.parseUri( info.intentUri, 0 );
            }
            catch ( URISyntaxException e )
            {
               // remove(i--) drops the bad triple and steps i back, so the item that moved into
               // slot i is not skipped. Example: with A, B, C and B failing at i = 1, B is removed
               // and i becomes 0, then 1 again for C.
               toolbarInfos.remove( i-- );
               continue;
            }

            // The intent is used as a key before the extra below is added, yet that same object is
            // then changed, so the key changes too.
            // An entry with no "/" in its component has no theme component.
            shortcutTargets.put( intent, new ShortcutTarget( info.packageName != null ? new ComponentName( info.packageName, info.className ) : null, info.titleKey ) );
            // The extra holds DockbarItemInfo's class name, which getShortcutName later returns
            // for a matching key.
            intent.putExtra( "mobi.espier.launcher.shortcut", DockbarItemInfo.class.getName() );
            item.setIntent( intent );
            // Titles are resolved by name in this application's own package.
            int identifier = resources.getIdentifier( info.titleKey, "string", packageName );
            if ( identifier != 0 )
            {
               item.setTitle( resources.getString( identifier ) );
            }

            shortcutInfos.add( item );
         }
      }
   }

   public static ArrayList getToolbarComponents( Context context )
   {
      if ( shortcutInfos.size() <= 0 )
      {
         getShortcutInfos( context );
      }

      return toolbarComponents;
   }

   /**
    * The components are listed on the first call after the list is built; later calls return
    * the same list.
    */
   public static ArrayList getShortcutComponents( Context context )
   {
      if ( shortcutInfos.size() <= 0 )
      {
         getShortcutInfos( context );
      }

      if ( shortcutInfos.size() > 0 && shortcutComponents.size() <= 0 )
      {
         Iterator iterator = shortcutInfos.iterator();

         while ( iterator.hasNext() )
         {
            AppListEntry item = (AppListEntry)iterator.next();
            Intent intent = item.getIntent();
            if ( intent != null && intent.getComponent() != null )
            {
               shortcutComponents.add( intent.getComponent() );
            }
         }
      }

      return shortcutComponents;
   }

   /**
    * Maps a theme class name to a fixed number. Null, the browser name and any unknown name give
    * 0; for example "mobi.espier.THEME.Music" gives 12.
    */
   public static int getThemeResourceId( String name )
   {
      byte none = 0;
      byte result;
      if ( name != null && !name.equals( "mobi.espier.THEME.Browser" ) )
      {
         if ( name.equals( "mobi.espier.THEME.Dial" ) )
         {
            result = 6;
         }
         else if ( name.equals( "mobi.espier.THEME.Email" ) )
         {
            result = 7;
         }
         else if ( name.equals( "mobi.espier.THEME.Gallery" ) )
         {
            result = 8;
         }
         else if ( name.equals( "mobi.espier.THEME.Music" ) )
         {
            result = 12;
         }
         else if ( name.equals( "mobi.espier.THEME.Message" ) )
         {
            result = 11;
         }
         else
         {
            result = none;
            if ( name.equals( "mobi.espier.THEME.Contact" ) )
            {
               result = 4;
            }
         }
      }
      else
      {
         result = none;
      }

      return result;
   }

   public static ShortcutTarget findShortcutTarget( LauncherApplication application, Intent intent )
   {
      Object lockObject = lock;
      ShortcutTarget target = null;
      synchronized ( lockObject )
      {
         // With an empty map and no application there is nothing to build from, so null is
         // returned; otherwise the build runs while holding the lock.
         if ( shortcutTargets.size() <= 0 )
         {
            if ( application == null )
            {
               return null;
            }

            getShortcutInfos( application );
         }

         Iterator iterator = shortcutTargets.keySet().iterator();

         // Every key is checked and a later match overwrites an earlier one, so with several
         // matches the last key in HashMap iteration order wins.
         while ( iterator.hasNext() )
         {
            Intent candidate = (Intent)iterator.next();
            // Browser shortcuts also match when both carry the browser "type" extra
            if (cn.belrotor.launcher2.util.BitmapScaler.intentsMatch(candidate, intent) || ("shortcut.browser.espier".equals(intent.getStringExtra("type")) && "shortcut.browser.espier".equals(candidate.getStringExtra("type"))))
            {
               target = (ShortcutTarget)shortcutTargets.get( candidate );
            }
         }

         return target;
      }
   }

   public static String getShortcutName( Intent intent )
   {
      // Unlike findShortcutTarget, this never builds the cache, so an empty map gives null.
      String name = null;
      if ( intent != null )
      {
         Intent match;
         synchronized ( lock )
         {
            match = null;

            Iterator iterator = shortcutTargets.keySet().iterator();
            while ( iterator.hasNext() )
            {
               Intent candidate = (Intent)iterator.next();
               if (cn.belrotor.launcher2.util.BitmapScaler.intentsMatch(candidate, intent) || ("shortcut.browser.espier".equals(intent.getStringExtra("type")) && "shortcut.browser.espier".equals(candidate.getStringExtra("type"))))
               {
                  match = candidate;
               }
            }
         }

         // The name is read from the extra the build put on the key intent.
         if ( match != null )
        	 name = match.getStringExtra("mobi.espier.launcher.shortcut");
         else
        	 name = null;
      }

      return name;
   }

   public static ComponentName findShortcutComponent( LauncherApplication application, Intent intent )
   {
      ShortcutTarget target = findShortcutTarget( application, intent );
      // Null when nothing matches, or when the matched item had no parsed component.
      return target != null ? target.component : null;
   }

   public static String getShortcutLabel( LauncherApplication application, ItemInfo info )
   {
      String label = null;
      // info must be non-null, since its intent is read before any check.
      ShortcutTarget target = findShortcutTarget( application, info.getIntent() );
      if ( target != null )
      {
         // The identifier is looked up through the application's resources but read through the
         // launcher's; an unknown key leaves the label null.
         int identifier = application.getResources().getIdentifier( target.titleKey, "string", application.getPackageName() );
         if ( identifier != 0 )
         {
            label = application.getLauncher().getResources().getString( identifier );
         }
      }

      return label;
   }
}
