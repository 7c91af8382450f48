/*
 * Models one home-page component as Gson parses it from the JSON keys named in @SerializedName.
 * Nested types cover brand-category slots, grid layouts, block slots, banners and a fallback tile
 * image, and the whole tree can be written to an Android Parcel and rebuilt from it. Each type's
 * Parcel constructor must read its fields in exactly the order its writeToParcel writes them, and
 * nested objects are written inline by their own writeToParcel. Nullable lists and objects carry a
 * 1/0 presence flag, and lists carry a count before their items. The remaining methods classify
 * the component: the raw componentType string is mapped to an enum, and grid slots are inspected
 * for products or blog text.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.gartetra.consumeraswatson.model.Product

/**
 * componentType is private and reached only through getComponentType, so callers work with the
 * enum rather than the raw string; the same pattern repeats in every nested type that has a
 * componentType.
 */
data class GhostHomeComponentMRN(
    @SerializedName("uid") val uid: String,
    @SerializedName("componentType") private val componentType: String,
    @SerializedName("name") val name: String,
    @SerializedName("content") val content: String? = null,
    @SerializedName("igcBanners") val igcBanners: List<BannerComponent>? = null,
    @SerializedName("productCodes") val productCodes: List<String>? = null,
    @SerializedName("brands") val brands: List<GhostHomeBrand>? = null,
    @SerializedName("brandCategorySlotsComponents") val brandCategorySlotsComponents: List<BrandCategorySlotsComponent>,
    @SerializedName("fallbackTileImage") val fallbackTileImage: FallbackTileImage,
    @SerializedName("fallbackTileUrl") val fallbackTileUrl: String,
    @SerializedName("gridLayoutComponents") val gridLayoutComponents: List<GridLayoutComponent>?,
    @SerializedName("link") val link: String,
    @SerializedName("title") val title: String

) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes: uid, componentType, name, optional content,
     * then each nullable list as a flag (0 means null) followed by a count and that many items.
     * Every string read with !! throws NullPointerException if a null was written in that slot.
     */
    constructor(`in`: Parcel) : this(
        `in`.readString()!!,
        `in`.readString()!!,
        `in`.readString()!!,
        `in`.readString(),
        if(`in`.readInt() == 0) null else ArrayList<BannerComponent>().apply {
            // The count follows the presence flag; each banner is rebuilt by BannerComponent's
            // CREATOR, so this read depends on that type's writeToParcel staying in step.
            repeat(`in`.readInt()) {
                add(BannerComponent.CREATOR.createFromParcel(`in`))
            }
        },
        `in`.createStringArrayList(),
        if(`in`.readInt() == 0) null else ArrayList<GhostHomeBrand>().apply {
            repeat(`in`.readInt()) {
                add(GhostHomeBrand.CREATOR.createFromParcel(`in`))
            }
        },
        ArrayList<BrandCategorySlotsComponent>().apply {
            // brandCategorySlotsComponents is non-null, so it has no presence flag and only the
            // count is read, matching writeToParcel.
            repeat(`in`.readInt()) {
                add(BrandCategorySlotsComponent(`in`))
            }
        },
        FallbackTileImage(`in`),
        `in`.readString()!!,
        if(`in`.readInt() == 0) null else ArrayList<GridLayoutComponent>().apply {
            // A flag of 0 restores gridLayoutComponents as null rather than as an empty list.
            repeat(`in`.readInt()) {
                add(GridLayoutComponent(`in`))
            }
        },
        `in`.readString()!!,
        `in`.readString()!!
    )

    /**
     * Constants are matched by exact, case-sensitive name against componentType strings from JSON;
     * Unknown is the fallback whenever no name matches.
     */
    enum class ComponentType {
        FendeniaAdvancedRotatingImagesComponent,
        FendeniaRotatingBannerComponent,
        FendeniaBannerComponent,
        FendeniaBrandCategoryMatrixComponent,
        FendeniaBrandCategorySlotComponent,
        BlocksGridComponent,
        ShopCategoriesNavigationBarComponent,
        BrandsNavigationBarComponent,
        IgcAdvancedNavigationBarComponent,
        GridLayoutComponent,
        ProductBlockSlotComponent,
        BannerBlockSlotComponent,
        Unknown
    }

    /**
     * Parceled as its constant name and read back with Size.valueOf.
     */
    enum class Size {
        SHORT,
        LONG
    }

    /**
     * Scans values() in declaration order and returns the first constant whose name equals the raw
     * string. For example, "GridLayoutComponent" gives GridLayoutComponent, while
     * "gridLayoutComponent" or an unlisted type gives Unknown.
     */
    fun getComponentType(): ComponentType {
        return ComponentType.values().firstOrNull { it.name == componentType }
            ?: ComponentType.Unknown
    }

    /**
     * Returns false at the first block slot whose product is null, in any grid layout. It returns
     * true in every other case, including when gridLayoutComponents is null or empty or every
     * layout's blockSlotComponents is null.
     */
    fun checkIsAllProducts(): Boolean {
        var isAllProducts = true
        gridLayoutComponents?.forEach {
            it.blockSlotComponents?.forEach { blocksGridComponent ->
                if (blocksGridComponent.product == null) return false
            }
        }
        return isAllProducts
    }

    /**
     * Returns false as soon as any block slot has an empty title or content. When every slot has
     * both, it returns true; when there are no slots at all, it returns false.
     */
    fun checkIsBlog(): Boolean {
        var isBlog = false
        gridLayoutComponents?.forEach {
            // TextUtils.isEmpty treats null and "" alike, so a slot whose title or content came
            // back null fails the same way as one with an empty string.
            it.blockSlotComponents?.forEach { blocksGridComponent ->
                if (TextUtils.isEmpty(blocksGridComponent.title) || TextUtils.isEmpty(
                        blocksGridComponent.content
                    )
                ) return false
                isBlog = true
            }
        }
        return isBlog
    }

    fun checkIsListedBlog(): Boolean {
        var isListedBlog = false
        // The comparison ignores case, so "Blogs" or "BLOGS" gives true, while "blog" or " blogs"
        // gives false. Grid contents are not consulted.
        if(title.equals("blogs", true))
            isListedBlog = true
        return isListedBlog
    }

    fun getMainBanners(): List<BannerComponent> {
        val mainBannersList = igcBanners ?: return emptyList()
        // Takes at most the first three banners: with 5 banners this is indices 0..2, and with 2
        // banners it is both. subList returns a view backed by igcBanners, not a copy.
        return mainBannersList.subList(0, Math.min(3, mainBannersList.size))
    }

    fun getExtraBanners(): List<BannerComponent> {
        val extraBannersList = igcBanners ?: return emptyList()
        // Complements getMainBanners. With 5 banners it returns indices 3..4, and with three or
        // fewer it returns an empty list, so the two methods together cover every banner exactly
        // once.
        return if (extraBannersList.size > 3) {
            extraBannersList.subList(3, extraBannersList.size)
        } else {
            emptyList()
        }
    }

    /**
     * Written inline in the parent parcel with no presence flag, because the parent field is
     * non-null; both strings must be non-null or the !! on read throws.
     */
    data class FallbackTileImage(
        @SerializedName("realFileName")
        val realFileName: String,
        @SerializedName("url")
        val url: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(realFileName)
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FallbackTileImage> {
            override fun createFromParcel(parcel: Parcel): FallbackTileImage {
                return FallbackTileImage(parcel)
            }

            override fun newArray(size: Int): Array<FallbackTileImage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcels its nested brandCategory and brandCategoryImage first, each inline and unflagged,
     * then its own three strings. The Parcel constructor reads back in that same order.
     */
    data class BrandCategorySlotsComponent(
        @SerializedName("brandCategory")
        val brandCategory: BrandCategory,
        @SerializedName("brandCategoryImage")
        val brandCategoryImage: BrandCategoryImage,
        @SerializedName("componentType")
        private val componentType: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("uid")
        val uid: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            BrandCategory(parcel),
            BrandCategoryImage(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        /**
         * Uses the same exact-name lookup as the outer getComponentType and returns Unknown when
         * nothing matches.
         */
        fun getComponentType(): ComponentType {
            return ComponentType.values().firstOrNull { it.name == componentType }
                ?: ComponentType.Unknown
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            brandCategory.writeToParcel(parcel, flags)
            brandCategoryImage.writeToParcel(parcel, flags)
            parcel.writeString(componentType)
            parcel.writeString(name)
            parcel.writeString(uid)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BrandCategorySlotsComponent> {
            override fun createFromParcel(parcel: Parcel): BrandCategorySlotsComponent {
                return BrandCategorySlotsComponent(parcel)
            }

            override fun newArray(size: Int): Array<BrandCategorySlotsComponent?> {
                return arrayOfNulls(size)
            }
        }

        data class BrandCategory(
            @SerializedName("code")
            val code: String,
            @SerializedName("name")
            val name: String,
            @SerializedName("url")
            val url: String
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            ) {
            }

            /**
             * Writes code, name and url in the order the Parcel constructor reads them back.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(code)
                parcel.writeString(name)
                parcel.writeString(url)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<BrandCategory> {
                override fun createFromParcel(parcel: Parcel): BrandCategory {
                    return BrandCategory(parcel)
                }

                override fun newArray(size: Int): Array<BrandCategory?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class BrandCategoryImage(
            @SerializedName("altText")
            val altText: String,
            @SerializedName("realFileName")
            val realFileName: String,
            @SerializedName("url")
            val url: String
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(altText)
                parcel.writeString(realFileName)
                parcel.writeString(url)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<BrandCategoryImage> {
                override fun createFromParcel(parcel: Parcel): BrandCategoryImage {
                    return BrandCategoryImage(parcel)
                }

                override fun newArray(size: Int): Array<BrandCategoryImage?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * blockSlotComponents is parceled either as flag 1, a count and the items, or as flag 0 alone,
     * so a null list stays null after unparceling instead of becoming empty.
     */
    data class GridLayoutComponent(
        @SerializedName("blockSlotComponents")
        val blockSlotComponents: List<BlockSlotComponent>?,
        @SerializedName("componentType")
        private val componentType: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("uid")
        val uid: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            if(parcel.readInt() == 0) null else ArrayList<BlockSlotComponent>().apply {
                repeat(parcel.readInt()) {
                    add(BlockSlotComponent(parcel))
                }
            },
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        ){
        }

        fun getComponentType(): ComponentType {
            return ComponentType.values().firstOrNull { it.name == componentType }
                ?: ComponentType.Unknown
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The lambda's last expression is forEach, which returns Unit, a non-null value; the
            // elvis branch therefore writes 0 only when the list itself is null.
            blockSlotComponents?.let {
                parcel.writeInt(1)
                parcel.writeInt(blockSlotComponents.size)
                blockSlotComponents.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } ?: parcel.writeInt(0)
            parcel.writeString(componentType)
            parcel.writeString(name)
            parcel.writeString(uid)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GridLayoutComponent> {
            override fun createFromParcel(parcel: Parcel): GridLayoutComponent {
                return GridLayoutComponent(parcel)
            }

            override fun newArray(size: Int): Array<GridLayoutComponent?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * banner, product and both sizes may be null. checkIsAllProducts examines product, and
         * checkIsBlog examines title and content.
         */
        data class BlockSlotComponent(
            @SerializedName("banner")
            val banner: Banner?,
            @SerializedName("buttonText")
            val buttonText: String,
            @SerializedName("componentType")
            private val componentType: String,
            @SerializedName("content")
            val content: String,
            @SerializedName("name")
            val name: String,
            @SerializedName("product")
            val product: Product?,
            @SerializedName("title")
            val title: String,
            @SerializedName("uid")
            val uid: String,
            @SerializedName("urlLink")
            val urlLink: String,
            @SerializedName("horizontalLength")
            val horizontalLength: Size?,
            @SerializedName("verticalLength")
            val verticalLength: Size?
        ) : Parcelable {
            /**
             * The optional banner and each Size are flag-prefixed. product goes through Java
             * serialization, so Product must be Serializable, and a written null comes back as
             * null through the cast to Product?. A Size name other than SHORT or LONG makes
             * valueOf throw IllegalArgumentException.
             */
            constructor(parcel: Parcel) : this(
                if(parcel.readInt() == 0) null else Banner(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as Product?,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if(parcel.readInt() ==0) null else Size.valueOf(parcel.readString()!!),
                if(parcel.readInt() ==0) null else Size.valueOf(parcel.readString()!!)
            )

            fun getComponentType(): ComponentType {
                return ComponentType.values().firstOrNull { it.name == componentType }
                    ?: ComponentType.Unknown
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                banner?.let {
                    parcel.writeInt(1)
                    banner.writeToParcel(parcel, flags)
                } ?: parcel.writeInt(0)
                parcel.writeString(buttonText)
                parcel.writeString(componentType)
                parcel.writeString(content)
                parcel.writeString(name)
                // writeSerializable accepts null, so product needs no presence flag, unlike
                // banner.
                parcel.writeSerializable(product)
                parcel.writeString(title)
                parcel.writeString(uid)
                parcel.writeString(urlLink)
                // The constant's name is written, so renaming a Size constant makes valueOf throw
                // when reading a parcel that still holds the old name.
                horizontalLength?.let{
                    parcel.writeInt(1)
                    parcel.writeString(it.name)
                } ?: parcel.writeInt(0)
                verticalLength?.let{
                    parcel.writeInt(1)
                    parcel.writeString(it.name)
                } ?: parcel.writeInt(0)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<BlockSlotComponent> {
                override fun createFromParcel(parcel: Parcel): BlockSlotComponent {
                    return BlockSlotComponent(parcel)
                }

                override fun newArray(size: Int): Array<BlockSlotComponent?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * removable travels as an int (1 for true, 0 for false), and any non-zero value reads
             * back as true. url is the only nullable string here and is read without !!.
             */
            data class Banner(
                @SerializedName("altText")
                val altText: String,
                @SerializedName("code")
                val code: String,
                @SerializedName("description")
                val description: String,
                @SerializedName("downloadURL")
                val downloadURL: String,
                @SerializedName("mime")
                val mime: String,
                @SerializedName("removable")
                val removable: Boolean,
                @SerializedName("size")
                val size: Int,
                @SerializedName("url")
                val url: String?
            ) : Parcelable {
                constructor(parcel: Parcel) : this(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readString()
                )

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(altText)
                    parcel.writeString(code)
                    parcel.writeString(description)
                    parcel.writeString(downloadURL)
                    parcel.writeString(mime)
                    parcel.writeInt(if (removable) 1 else 0)
                    parcel.writeInt(size)
                    parcel.writeString(url)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<Banner> {
                    override fun createFromParcel(parcel: Parcel): Banner {
                        return Banner(parcel)
                    }

                    override fun newArray(size: Int): Array<Banner?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    /**
     * The order of writes here is the contract for the Parcel constructor. Adding, removing or
     * reordering a field needs the same change there, or later reads shift onto the wrong values
     * or throw.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(uid)
        parcel.writeString(componentType)
        parcel.writeString(name)
        parcel.writeString(content)
        igcBanners?.let {
            parcel.writeInt(1)
            parcel.writeInt(igcBanners.size)
            igcBanners.forEach {
                it.writeToParcel(parcel, i)
            }
        } ?: parcel.writeInt(0)
        // writeStringList handles null itself, so productCodes needs no separate flag;
        // createStringArrayList in the constructor turns that marker back into null.
        parcel.writeStringList(productCodes)
        brands?.let {
            parcel.writeInt(1)
            parcel.writeInt(brands.size)
            brands.forEach {
                it.writeToParcel(parcel, i)
            }
        } ?: parcel.writeInt(0)
        // No presence flag is written because the list is non-null; only its size precedes the
        // items, matching the constructor.
        parcel.writeInt(brandCategorySlotsComponents.size)
        brandCategorySlotsComponents.forEach {
            it.writeToParcel(parcel, i)
        }
        fallbackTileImage.writeToParcel(parcel, i)
        parcel.writeString(fallbackTileUrl)
        gridLayoutComponents?.let {
            parcel.writeInt(1)
            parcel.writeInt(gridLayoutComponents.size)
            gridLayoutComponents.forEach {
                it.writeToParcel(parcel, i)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(link)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable mechanism calls this CREATOR to rebuild the component. It delegates to the
     * Parcel constructor, and newArray supplies a typed array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<GhostHomeComponentMRN> {
        override fun createFromParcel(parcel: Parcel): GhostHomeComponentMRN {
            return GhostHomeComponentMRN(parcel)
        }

        override fun newArray(size: Int): Array<GhostHomeComponentMRN?> {
            return arrayOfNulls(size)
        }
    }
}
