package cn.belrotor.launcher2;

/**
 * Which items an icon design is given to: the one icon it was made on, all items, all apps, all
 * shortcuts, the icons of its page, the system apps or the other apps.
 */
public enum TraversalType {
    TRAVERSAL_ASSIGNED_VIEW,
    TRAVERSAL_ALL,
    TRAVERSAL_ALL_APP,
    TRAVERSAL_ALL_SHORTCUT,
    TRAVERSAL_ASSIGNED_PAGE,
    TRAVERSAL_ALL_SYSTEM,
    TRAVERSAL_ALL_NON_SYSTEM
}
